/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the content of a
 * message.
 */
package com.easemob.chat;

public abstract class MessageBody {
}
