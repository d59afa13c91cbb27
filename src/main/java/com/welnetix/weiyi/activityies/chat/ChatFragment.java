/*
 * Runs the one-to-one chat with the paired partner on top of the chat SDK's EMChatManager.
 * onResume registers the fragment as the SDK's event listener, which onPause undoes, then updates
 * the head, title and red point, sends the pending robot greeting and reloads the conversation.
 * onEvent and the send callbacks post to uiHandler before calling refresh, which swaps in the
 * conversation's message list and redraws ChatAdapter. Every outgoing message goes through send,
 * which addresses it to getPartner's id, stamps the tip attribute and reloads the list at once and
 * again when the SDK reports success or failure.
 */
package com.welnetix.weiyi.activityies.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.interact.GiftShopActivity;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.chatlib.HXModel;
import com.welnetix.weiyi.component.task.LoadImageTask;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.DateUtil;
import com.welnetix.weiyi.unity.PassValueUtil;
import com.welnetix.weiyi.unity.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the chat with the partner (loverId) in chat mode. It shows the conversation's text,
 * pictures and gifts, sends text and gifts from GiftShopActivity, and sends the robot's greeting
 * (HXModel.msg_robot) once after pairing. Every sent message carries the "tip" attribute, the
 * partner's notification text.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, EMEventListener {

	/**
	 * Request code for GiftShopActivity; onActivityResult acts only on a result carrying this
	 * code.
	 */
	private static final int REQUEST_GIFT = 1;

	/** 通知栏文字 (ClientApplication shows it) */
	public static final String ATTR_TIP = "tip";
	/** 礼物消息: the gift's id */
	public static final String ATTR_GIFT = "gift";

	/** A gap longer than this between two messages shows the time again. */
	private static final long TIME_GAP = 5 * 60 * 1000L;

	/**
	 * View type ids for ChatAdapter; they must stay within 0..2 because getViewTypeCount returns 3
	 * and ListView needs ids below that count.
	 */
	private static final int TYPE_SENT_TXT = 0;
	private static final int TYPE_RECV_TXT = 1;
	private static final int TYPE_RECV_IMAGE = 2;

	/**
	 * Bound to the main looper so runnables posted from SDK callbacks touch the views on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ListView listView;
	private EditText etMessage;
	private View moreView;
	private ImageView ivHead;
	private View headPoint;
	private TextView tvTitle;
	private ChatAdapter adapter;
	/**
	 * Replaced as a whole by refresh, not edited in place; it starts empty so the adapter can
	 * count rows before the first refresh.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		ivHead = (ImageView) view.findViewById(R.id.fg_chat_head);
		headPoint = view.findViewById(R.id.headpoint);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		listView = (ListView) view.findViewById(R.id.list);
		etMessage = (EditText) view.findViewById(R.id.et_sendmessage);
		moreView = view.findViewById(R.id.more);
		view.findViewById(R.id.fg_fl_chat_head).setOnClickListener(this);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		view.findViewById(R.id.btn_more).setOnClickListener(this);
		view.findViewById(R.id.btn_gift).setOnClickListener(this);
		etMessage.setOnClickListener(this);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// Touching the list closes the keyboard and the gift panel.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				moreView.setVisibility(View.GONE);
				// Returning false leaves the touch to the ListView, so scrolling still works after
				// the keyboard and panel close.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so a paused fragment gets no new-message events.
		EMChatManager.getInstance().registerEventListener(this);
		setHead();
		setTitle();
		checkHeadPoint();
		// Runs after the header updates; it only sends once pairing exists, and the final
		// refresh(true) then shows the conversation scrolled to its newest row.
		sendRobotMsg();
		refresh(true);
	}

	@Override
	public void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		// Skips the updates while there is no view, since the widget fields would then belong to a
		// layout no longer shown.
		if (getView() == null) {
			return;
		}
		switch (msg.what) {
		case LogicMessage.LocalMsg.NEW_PUSH_REDPOINT:
			checkHeadPoint();
			break;
		case LogicMessage.LocalMsg.READ_PUSH_INFO:
			// Clears the stored flag before checkHeadPoint reads it, so the dot hides now and
			// stays hidden on later resumes.
			ClientConfig.setValue("show_msg_redpoint", false);
			checkHeadPoint();
			break;
		case LogicMessage.UserMsg.BASEINFO_UPDATE_OK:
			setHead();
			// Rows read my head URL from the user info each time they bind, so redrawing them
			// picks up the new picture.
			adapter.notifyDataSetChanged();
			break;
		case LogicMessage.UserMsg.GET_LOVER_INFO_SUCCESS:
			setTitle();
			// The rows' partner head (loverImg) comes from the same refreshed user info, so they
			// are redrawn too.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by MainActivity first on Back: an open gift panel closes and Back goes no further.
	 */
	public boolean onBackPressed() {
		// The null check covers a Back press before onCreateView has set the field.
		if (moreView != null && moreView.getVisibility() == View.VISIBLE) {
			moreView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fg_fl_chat_head:
			// The drawer of MainActivity, as the head of the dynamic page opens it.
			DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.id_drawerLayout);
			if (drawer != null) {
				drawer.openDrawer(Gravity.LEFT);
			}
			break;
		case R.id.btn_send:
			String text = etMessage.getText().toString();
			// Only the trimmed text is tested for emptiness; the untrimmed text is sent. The box
			// is cleared only when send accepted the message, so the typed text stays when there
			// is no partner.
			if (text.trim().length() > 0 && sendText(text)) {
				etMessage.setText("");
			}
			break;
		case R.id.btn_more:
			if (moreView.getVisibility() == View.VISIBLE) {
				moreView.setVisibility(View.GONE);
			} else {
				// The keyboard and the panel are never shown together: opening the panel closes
				// the keyboard, and tapping the text box closes the panel.
				hideKeyboard();
				moreView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_sendmessage:
			moreView.setVisibility(View.GONE);
			break;
		case R.id.btn_gift:
			String partner = getPartner();
			// Without a partner the tap does nothing.
			if (partner != null) {
				moreView.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(), GiftShopActivity.class);
				intent.putExtra(GiftShopActivity.SENDTO_ID, partner);
				intent.putExtra(GiftShopActivity.FROM_CHAT, true);
				startActivityForResult(intent, REQUEST_GIFT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GIFT && resultCode == Activity.RESULT_OK) {
			// GiftShopActivity hands the gift it sent over under CHAT_GIFT.
			GiftModel gift = (GiftModel) PassValueUtil.getValue(GiftShopActivity.CHAT_GIFT, true);
			if (gift != null) {
				sendGift(gift);
			}
		}
	}

	/**
	 * New messages come on the chat SDK's thread; only the partner's refresh the list.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		String partner = getPartner();
		// Only messages from the current partner trigger a reload; my own sends reload through
		// send's callbacks instead.
		if (partner != null && partner.equals(message.getFrom())) {
			// The post moves the refresh onto the main thread.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					refresh(true);
				}
			});
		}
	}

	/**
	 * The partner's user name in the chat, null while not paired.
	 */
	private String getPartner() {
		String loverId = Util.getInstance().getUserInfo().loverId;
		// An empty loverId counts as unpaired, so every caller only has to test for null.
		return StringUtil.isNullOrEmpty(loverId) ? null : loverId;
	}

	/**
	 * Reloads the conversation; toLast scrolls to the newest message.
	 */
	private void refresh(boolean toLast) {
		// Returns when there is no view, e.g. when a send callback arrives after the view is gone.
		if (getView() == null) {
			return;
		}
		String partner = getPartner();
		if (partner == null) {
			// A fresh list rather than clear(), because after a paired refresh this field holds
			// the list returned by getAllMessages.
			messages = new ArrayList<EMMessage>();
		} else {
			messages = EMChatManager.getInstance().getConversation(partner).getAllMessages();
		}
		adapter.notifyDataSetChanged();
		if (toLast && messages.size() > 0) {
			// Example: with 12 messages row 11, the newest, is selected.
			listView.setSelection(messages.size() - 1);
		}
	}

	private boolean sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		// The tip carries my name before the text, as built by getTip.
		return send(message, getTip(text));
	}

	/**
	 * A gift is a text message saying what was given, marked with the gift's id.
	 */
	private void sendGift(GiftModel gift) {
		// The same text is both the row's text and the content of the partner's tip.
		String text = getString(R.string.chat_send_gift_str, gift.gname) + " "
				+ getString(R.string.gift_add_qmd_str, gift.intimacyLevel);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		// The attribute is set even when gid is null (as an empty string) because rows only test
		// whether the attribute exists to draw the gift icon.
		message.setAttribute(ATTR_GIFT, gift.gid == null ? "" : gift.gid);
		send(message, getTip(text));
	}

	/**
	 * The robot's lines go to the partner once after pairing (the "send_robot_msg" setting), so
	 * both see them; the rows show them with the robot's head.
	 */
	private void sendRobotMsg() {
		if (!ClientConfig.getBoolean("send_robot_msg") || getPartner() == null) {
			return;
		}
		// Cleared first: MainActivity may add another ChatFragment, which must not send again.
		ClientConfig.setValue("send_robot_msg", false);
		for (int i = 0; i < HXModel.msg_robot.length; i++) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(HXModel.msg_robot[i]));
			// Any value marks a robot line, since isRobot only checks that the attribute exists.
			message.setAttribute(HXModel.HX_ROBOT, "true");
			// Keeps each line's index in msg_robot, starting at 0 for the first line.
			message.setAttribute(HXModel.HX_ROBOT_SEQ, String.valueOf(i));
			// The tip here is the bare line, without my name in front of it as getTip would add.
			send(message, HXModel.msg_robot[i]);
		}
	}

	/**
	 * The partner's notification text: my name and what I sent.
	 */
	private String getTip(String content) {
		String name = Util.getInstance().getUserInfo().name;
		// Example: name "Ann" and content "hi" give "Ann:hi"; with no name the tip is just "hi".
		return StringUtil.isNullOrEmpty(name) ? content : name + ":" + content;
	}

	/**
	 * Sends message to the partner; false while there is none.
	 */
	private boolean send(EMMessage message, String tip) {
		String partner = getPartner();
		if (partner == null) {
			showToast(getString(R.string.send_fail));
			return false;
		}
		// The receiver is set on every call, so a failed message sent again from its row goes to
		// the current partner.
		message.setReceipt(partner);
		message.setAttribute(ATTR_TIP, tip);
		// Both outcomes reload so the sent row's progress bar or failed marker follows the new
		// status; the callbacks may come on another thread, so they go through refreshLater.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshLater();
			}

			@Override
			public void onError(int code, String error) {
				refreshLater();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The new message shows at once, before the SDK answers, scrolled into view.
		refresh(true);
		return true;
	}

	private void refreshLater() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// false keeps the scroll position, so a status change does not jump the list.
				refresh(false);
			}
		});
	}

	private void setHead() {
		ImageLoader.getInstance().displayImage(Util.getInstance().getUserInfo().headUrl, ivHead,
				Util.getInstance().getHeadOption());
	}

	private void setTitle() {
		String name = Util.getInstance().getUserInfo().loverName;
		tvTitle.setText(StringUtil.isNullOrEmpty(name) ? getString(R.string.chat) : name);
	}

	private void checkHeadPoint() {
		headPoint.setVisibility(ClientConfig.getBoolean("show_msg_redpoint") ? View.VISIBLE : View.GONE);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
	}

	private static boolean isRobot(EMMessage message) {
		// A presence test: any value of the attribute, even an empty one, counts as a robot line.
		return message.getStringAttribute(HXModel.HX_ROBOT, null) != null;
	}

	/**
	 * Renders the messages field row by row; rows are recycled per view type, so every bind resets
	 * each widget it may have changed before.
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three TYPE_ constants; ListView reuses a row only for a position of
			// the same type.
			return 3;
		}

		/**
		 * Pictures only come in; the robot's lines show as received.
		 */
		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			// Every image uses the received-picture layout, whichever side sent it.
			if (message.getType() == EMMessage.Type.IMAGE) {
				return TYPE_RECV_IMAGE;
			}
			if (message.direct == EMMessage.Direct.SEND && !isRobot(message)) {
				return TYPE_SENT_TXT;
			}
			return TYPE_RECV_TXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage message = getItem(position);
			int type = getItemViewType(position);
			// The layout is chosen only on inflation; a recycled convertView always comes from the
			// same view type, so it already has the right layout.
			if (convertView == null) {
				int layout = type == TYPE_SENT_TXT ? R.layout.row_sent_message
						: type == TYPE_RECV_TXT ? R.layout.row_received_message : R.layout.row_received_picture;
				convertView = LayoutInflater.from(getActivity()).inflate(layout, parent, false);
			}

			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// Example: the previous message at 10:00 and this one at 10:06 differ by 6 minutes,
			// more than the 5-minute gap, so the time shows; at 10:04 it stays hidden. Row 0
			// always shows it.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
				timestamp.setText(DateUtil.getStringTime(message.getMsgTime(), "MM-dd HH:mm"));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}

			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			PersonInfo me = Util.getInstance().getUserInfo();
			if (isRobot(message)) {
				// Cancelling first keeps a pending load for the recycled view's former row from
				// overwriting the robot head.
				ImageLoader.getInstance().cancelDisplayTask(head);
				head.setImageResource(R.drawable.robot_head);
			} else {
				// Outside robot lines the direction picks the head: my headUrl for sent rows, the
				// partner's loverImg for received ones.
				String url = message.direct == EMMessage.Direct.SEND ? me.headUrl : me.loverImg;
				ImageLoader.getInstance().displayImage(url, head, Util.getInstance().getHeadOption());
			}

			if (type == TYPE_RECV_IMAGE) {
				bindPicture(convertView, message);
			} else {
				TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				content.setText(((TextMessageBody) message.getBody()).getMessage());
				boolean gift = message.getStringAttribute(ATTR_GIFT, null) != null;
				// Passing 0 removes the icon, which a recycled row may still show from a gift
				// message.
				content.setCompoundDrawablesWithIntrinsicBounds(gift ? R.drawable.chat_gift : 0, 0, 0, 0);
			}

			if (type == TYPE_SENT_TXT) {
				convertView.findViewById(R.id.pb_sending).setVisibility(
						message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				View failed = convertView.findViewById(R.id.ll_sendfailed);
				failed.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
				// A failed message is sent again on a tap.
				failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						send(message, message.getStringAttribute(ATTR_TIP, null));
					}
				});
			}
			return convertView;
		}

		/**
		 * The picture comes through LoadImageTask, which also opens the viewer on a tap; the
		 * view's tag is the path it shows.
		 */
		private void bindPicture(View row, EMMessage message) {
			ImageView picture = (ImageView) row.findViewById(R.id.iv_sendPicture);
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			String path = body.getLocalUrl();
			// The tag holds the path already shown, so rebinding the same picture skips the
			// reload; a null path never matches and always reloads.
			if (path != null && path.equals(picture.getTag())) {
				return;
			}
			// Cleared so the old tag cannot match while the new load is pending; the placeholder
			// shows until LoadImageTask sets the picture.
			picture.setTag(null);
			picture.setOnClickListener(null);
			picture.setImageResource(R.drawable.empty_photo);
			new LoadImageTask().execute(path, path, body.getRemoteUrl(), message.getChatType(), picture,
					getActivity(), message);
		}
	}
}
