/*
 * Lists gifts from the interact logic and sends one to the user whose id arrives in the SENDTO_ID
 * extra. Free gifts go straight to sendGift. Paid gifts show a payment dialog, post a delayed
 * MSG_BUY_GIFT to the activity handler, buy the gift, then run an Alipay payment through the local
 * logic with the returned pay info. handleStateMessage is where both the delayed buy and the logic
 * replies arrive. A successful send or payment sets RESULT_OK, stores the chosen gift under
 * CHAT_GIFT in PassValueUtil and closes the screen.
 */
package com.welnetix.weiyi.activityies.interact;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.GiftShopAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.callback.PayCallback;
import com.welnetix.weiyi.component.widget.dialog.LoadingDialogRed;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.model.GiftResult;
import com.welnetix.weiyi.model.OrderResult;
import com.welnetix.weiyi.model.PaymentResult;
import com.welnetix.weiyi.unity.PassValueUtil;
import com.welnetix.weiyi.unity.StringUtil;

import java.util.ArrayList;

/**
 * <br>功能简述:礼物商城
 */
public class GiftShopActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys; CHAT_GIFT is also the PassValueUtil key under which the sent gift is
     * handed back to the caller.
     */
    public static final String SENDTO_ID="gift_send_id";
    public static final String FROM_CHAT="from_chat";
    public static final String CHAT_GIFT="chat_gift";



    /**
     * Local what code for the delayed purchase; it shares a switch with the LogicMessage
     * constants, so it must differ from each of them or that switch will not compile.
     */
    private static final int MSG_BUY_GIFT = 300;//延迟发起购买付费礼物

    private ArrayList<GiftModel> array=new ArrayList<GiftModel>();

    private ListView listview;

    private GiftResult result;

    private IInteractLogic mInteractLogic;

    private GiftShopAdapter adapter;

    private String targetid;

    /**
     * Gift picked last in the list; the delayed buy and setGiftResult both read it, so it must be
     * set before MSG_BUY_GIFT fires.
     */
    private GiftModel currentGift;

    private String giftmsg;

    private boolean formChat;

    private OrderResult orderInfo;

    private ILocalLogic mLocalLogic;

    private LoadingDialogRed redDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        targetid=getIntent().getStringExtra(SENDTO_ID);
        formChat=getIntent().getBooleanExtra(FROM_CHAT,false);
        if(StringUtil.isNullOrEmpty(targetid)){
            finish();
        }
		setContentView(R.layout.activity_giftshop);
		findViewById(R.id.tp_left).setOnClickListener(this);
		setTitle(getString(R.string.gift_shop));
		listview=(ListView)findViewById(R.id.giftshop_lv);
        adapter=new GiftShopAdapter(this,array);
        listview.setAdapter(adapter);
        // Example: a gift with isfree 1 is sent at once; with isfree 0 the payment dialog shows
        // and buyGift runs 3000 ms later from handleStateMessage.
        adapter.setCallback(new GiftShopAdapter.Callback() {
            @Override
            public void sendGift(GiftModel gift) {
                currentGift=gift;
                if(gift.isfree==1){
                    mInteractLogic.sendGift(gift.gid,targetid,giftmsg);
                }else{
                    showRedDialog();
                    getHandler().sendEmptyMessageDelayed(MSG_BUY_GIFT, 3000);
                }
            }
        });

        // Gifts load asynchronously; the list starts empty and fills when REQUEST_GIFTSHOP_OK
        // arrives.
        mInteractLogic.requestGiftShop("0");
	}

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what){
            case MSG_BUY_GIFT:
                mInteractLogic.buyGift(currentGift.gid,targetid,giftmsg);
                break;
            case LogicMessage.InteractMsg.REQUEST_GIFTSHOP_OK:
                result=(GiftResult)message.obj;
                if(result!=null){
                    if(result.gifts!=null){
                        // New gifts are appended to those already in the list, and the adapter was
                        // built on this same list, so notifying it redraws the rows.
                        array.addAll(result.gifts);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case LogicMessage.InteractMsg.REQUEST_GIFTSHOP_ERROR:
                showErrorMsg(message.obj, R.string.error_load);
                break;

            case LogicMessage.InteractMsg.SEND_GIFT_OK:
                showToast(getString(R.string.sendgift_ok));
                setGiftResult();
                break;
            case LogicMessage.InteractMsg.SEND_GIFT_ERROR:
                showErrorMsg(message.obj, R.string.sendgift_error);
                break;

            case LogicMessage.InteractMsg.BUY_GIFT_OK:
                dismissRedDialog();
                orderInfo=(OrderResult)message.obj;
                if(orderInfo!=null){
                    if(orderInfo.payinfo!=null){
                        // The order id is captured in a final local so the payment callback can
                        // report it through notifyGift after paying.
                        final String orderid=orderInfo.orderid;
                        mLocalLogic.startAliPay(this,orderInfo.payinfo,new PayCallback() {
                            @Override
                            public void onResult(PaymentResult result) {
                                // retCode 1 reports the order id through notifyGift and finishes
                                // like a free send; retCode 2 only shows the description; any
                                // other code is ignored and the screen stays open.
                                switch (result.retCode){
                                    case 1:
                                        mInteractLogic.notifyGift(orderid);
                                        showToast(getString(R.string.sendgift_ok));
                                        setGiftResult();
                                        break;
                                    case 2:
                                        showToast(result.desc);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
                break;
            case LogicMessage.InteractMsg.BUY_GIFT_ERROR:
                dismissRedDialog();
                showErrorMsg(message.obj, R.string.sendgift_error);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initLogics() {
        super.initLogics();

        mInteractLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
        mLocalLogic=LogicFactory.getLogicByClass(ILocalLogic.class);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * The result code and gift are set before finish so the caller can read them once this screen
     * closes.
     */
    private void setGiftResult(){
        setResult(RESULT_OK);
        PassValueUtil.putValue(CHAT_GIFT,currentGift);
        finish();
    }


    /**
     * The dialog is created once and reused for later purchases.
     */
    private void showRedDialog(){
        if(redDialog==null){
            redDialog=new LoadingDialogRed(this);
            redDialog.setContent(R.string.pay_loadding);
        }
        redDialog.show();
    }

    private void dismissRedDialog(){
        if(redDialog!=null){
            redDialog.dismiss();
        }
    }

}
