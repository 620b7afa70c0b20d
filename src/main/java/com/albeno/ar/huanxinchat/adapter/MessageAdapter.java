/*
 * Backs a chat ListView with the messages of one conversation, looked up by user name when the
 * adapter is built. getView renders each row: admin messages get a bare time-and-text layout,
 * while other rows reuse a tagged ViewHolder and show read or delivered receipts, acknowledge
 * received text, hide timestamps close to the previous message and load avatars. A sent text row
 * whose status is not SUCCESS, FAIL or INPROGRESS starts sending when bound. The send callback
 * posts to the UI thread and calls notifyDataSetChanged, so every row is rebound with the new
 * status. Resending resets a message to CREATE and refreshes, which sends it again through the
 * same bind path.
 */
package com.albeno.ar.huanxinchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mitazo.ar.R;
import com.albeno.ar.widget.RoundImageView;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;
import com.yixun.chat.utils.SmileUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

/**
 * 消息列表adapter
 *
 */
@SuppressLint({ "SdCardPath", "InflateParams" })
public class MessageAdapter extends BaseAdapter {
	
	/**显示文本消息*/
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**显示文本消息*/
	private static final int MESSAGE_TYPE_SENT_TXT =1;

	/**显示通话记录*/
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
	/**显示通话记录*/
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;


	// Prefix for the LocalUserInfo keys of the other user's nickname and avatar.
	private String userName;
	private Context context;
	/**对话*/
	private EMConversation conversation;
	/** 按消息ID保存的计时器 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();

	// Same object as context. The constructor casts it, so the context passed in must be an
	// Activity or construction throws ClassCastException.
	private Activity activity;
	private LayoutInflater inflater;

	// A null username leaves conversation null, so the list reports zero rows and getItem returns
	// null.
	public MessageAdapter(Context context, String username, int chatType) {
		
		this.userName = username;
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		
		if (username != null) {
			this.conversation = EMChatManager.getInstance().getConversation(username);
		}
	}

	public int getCount() {
		return conversation == null ? 0 : conversation.getMsgCount();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	// Returns null only when there is no conversation, which is also when getCount is zero.
	public EMMessage getItem(int position) {
		
		return conversation == null ? null : conversation.getMessage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Text messages map to 0 or 1, or to 12 or 13 when is_voice_call is set; a received text voice
	// call gives 13. Any other message type, or no conversation, gives -1.
	@Override
	public int getItemViewType(int position) {
		EMMessage message =null;
		
		if (conversation == null) {
			return -1;
		}
		
		message = (EMMessage)conversation.getMessage(position);
		
		if (message.getType() == EMMessage.Type.TXT) {
			if (! message.getBooleanAttribute("is_voice_call", false)){
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
			}else{
				return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
			}
		}
		
		return -1;
	}

	// Returns 14 so that the largest type used, 13, stays inside the range 0 to count minus one
	// that ListView requires.
	@Override
	public int getViewTypeCount() {
		return 14;
	}
	
	// Picks the receive or sent text row layout only by message direction.
	@SuppressLint("InflateParams")
	private View createMessageView(EMMessage message, int position){
		View conversationView = null;
		
		switch(message.getType()){
			case TXT:
			default:
				// Only TXT has its own layout; other types fall back to the text row layout.
				conversationView = (message.direct == EMMessage.Direct.RECEIVE) ? inflater.inflate(R.layout.item_chat_row_receive_message, null)
						: inflater.inflate(R.layout.item_chat_row_sent_message, null);
				break;
				
		}
		return conversationView;
	}
	

	// Position must be valid, because the message is read with no null check.
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		final EMMessage message = getItem(position);
		final EMMessage.ChatType chatType = message.getChatType();
		EMMessage.Direct direct = message.direct;
		
		LocalUserInfo.getInstance(context).getUserInfo(userName + "user_nick");
		String avatarUrl = LocalUserInfo.getInstance(context).getUserInfo(userName + "user_avatar");
		//admin消息使用单独的布局，不显示头像和聊天气泡
		if(message.getFrom().equals("admin")){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_social_admin, null);
			
			TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			TextView tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			//设置时间和消息内容
			tv_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			TextMessageBody body =(TextMessageBody) message.getBody();
			tv_content.setText(SmileUtils.getSmiledText(context, body.getMessage()), TextView.BufferType.SPANNABLE);
					
		}
		else{
			// Admin rows share a view type with normal rows; a recycled admin row has no holder,
			// so it is inflated afresh.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				viewHolder = new ViewHolder();
				convertView = createMessageView(message, position);
				
				switch (message.getType()) {
				
				case TXT:
				default:
					// Any exception here is swallowed, so fields not yet assigned stay null and
					// later uses of them would fail.
					try{
						viewHolder.sendingProgress = (ProgressBar)convertView.findViewById(R.id.pb_sending);
						viewHolder.statusView = (ImageView)convertView.findViewById(R.id.msg_status);
						viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.iv_userhead);
						viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
						viewHolder.userIdView = (TextView) convertView.findViewById(R.id.tv_userid);
					}catch (Exception e) {
						
					}
					break;
	
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			//在界面上显示对方阅读了消息的回执
			if (message.direct == EMMessage.Direct.SEND &&  chatType != EMMessage.ChatType.GroupChat) {
				// The receipt views are looked up again on every bind because the holder created
				// above does not fill them.
				viewHolder.ackView = (TextView) convertView.findViewById(R.id.tv_ack);
				viewHolder.deliveredView = (TextView) convertView.findViewById(R.id.tv_delivered);
				
				// A read ack outranks delivery. An acked message shows only the ack view. An
				// unacked one shows the delivered view only if isDelivered is set.
				if (viewHolder.ackView != null) {
					if (message.isAcked) {
						if (viewHolder.deliveredView != null) {
							viewHolder.deliveredView.setVisibility(View.INVISIBLE);
						}
						viewHolder.ackView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ackView.setVisibility(View.INVISIBLE);
						if (viewHolder.deliveredView != null) {
							if (message.isDelivered) {
								viewHolder.deliveredView.setVisibility(View.VISIBLE);
							} else {
								viewHolder.deliveredView.setVisibility(View.INVISIBLE);
							}

						}
					}
				}

			} else {
				// Only one-to-one received text or location messages that are not voice calls are
				// acknowledged. isAcked is set only after the call returns, so a failed ack is
				// tried again on the next bind.
				if ((message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION)
						&& !message.isAcked
						&& chatType != EMMessage.ChatType.GroupChat
						&& (message.getBooleanAttribute("is_voice_call", false) == false)) {
					
					try {
						EMChatManager.getInstance().ackMessageRead(message.getFrom(),message.getMsgId());
						message.isAcked = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			
			// Voice-call text messages skip text binding here and keep whatever the row already
			// shows.
			switch (message.getType()) {
				//文本
				case TXT:
					if (! message.getBooleanAttribute("is_voice_call", false))
						bindMessageText(message, viewHolder, position);
					break;
				default:
					break;
			}

			//发送的消息点击状态图标重发，接收的消息头像屏蔽长按
			if (message.direct == EMMessage.Direct.SEND) {
				// The listener is set again on each bind so it captures this row's current
				// position. Only text messages open the resend dialog.
				convertView.findViewById(R.id.msg_status).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (message.getType() == EMMessage.Type.TXT)
									showResendDialog(position, parent);
							}
						});
			} else {
				// Returning true consumes the long press on a received avatar, so nothing else
				// reacts to it.
				viewHolder.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}

			
			// The first row always shows its time. Later rows hide it when DateUtils.isCloseEnough
			// judges it near the previous message's time.
			TextView timeStampView = (TextView) convertView.findViewById(R.id.timestamp);
			//对时间显示，若两条消息间隔小于某一时间，则只显示一次时间
			if (position == 0) {
				timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timeStampView.setVisibility(View.VISIBLE);
			} else {	
				EMMessage prevMessage = conversation.getMessage(position - 1);
				if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
					timeStampView.setVisibility(View.GONE);
				} else {
					timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
					timeStampView.setVisibility(View.VISIBLE);
				}
			}
			
			// Received rows use the avatar stored under userName plus user_avatar. Sent rows use
			// the user's own value under the avatar key. An empty URL leaves the image untouched,
			// but the tag is still replaced.
			if (direct == EMMessage.Direct.RECEIVE) {

				viewHolder.avatarView.setTag(avatarUrl);
				if(!TextUtils.isEmpty(avatarUrl)){
					HXCommonUtils.showUserAvatar(context, viewHolder.avatarView, avatarUrl);
				}
				
			} else {
				String aurl = (String)LocalUserInfo.getInstance(context).getUserInfo("avatar");
				viewHolder.avatarView.setTag(aurl);
				if(!TextUtils.isEmpty(aurl)){
					HXCommonUtils.showUserAvatar(context, viewHolder.avatarView, aurl);
				}
			}
			
			
		}
		return convertView;
	}

	/**
	 * 发送消息，结果回调后更新发送状态
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {

		// Shows the spinner in place of the failure icon while the send is pending.
		holder.statusView.setVisibility(View.GONE);
		holder.sendingProgress.setVisibility(View.VISIBLE);
		
		System.currentTimeMillis();
		// Success and error both go to updateSendStatus, which reads message.status instead of the
		// callback's code. Progress reports are ignored.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				updateSendStatus(message,holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				updateSendStatus(message,holder);
			}
		});

	}
	
    private void updateSendStatus(final EMMessage message,final ViewHolder holder) {
		
		// The view updates and notifyDataSetChanged run on the UI thread through the activity.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.contentView.setVisibility(View.GONE);
				}
				
				if (message.status != EMMessage.Status.SUCCESS) {
						if (message.status == EMMessage.Status.FAIL) {
							// A Toast duration of 0 is Toast.LENGTH_SHORT. Only a FAIL status
							// triggers it; other non-success states refresh silently.
							Toast.makeText(activity, activity.getString(R.string.send_fail) +activity.getString(R.string.connect_failuer_toast),0).show();
						}
				}
				// Rebinding every row lets bindMessageText show the final spinner and icon state
				// for this message.
				notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * 获取聊天文本信息并且显示在界面上，下面的代码是对聊天文本内容进行包装，主要对其中的文字用SmileUtils.getSmiledText(context,message.getMessage()进行转义，这个方法主要把其中的一些特殊的表情字符应用相应的图片显示
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void bindMessageText(EMMessage message, ViewHolder holder, int position) {
		
		// The body is cast without a type check, so this must only be called for TXT messages.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		final Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());    
		holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
		
		if (message.direct == EMMessage.Direct.SEND) {
			
			switch (message.status) {
			
			case SUCCESS: // 发送成功
				holder.sendingProgress.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.sendingProgress.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.sendingProgress.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				break;
			// Any other status, such as CREATE after a resend, starts a send from inside the bind.
			// The result then comes back through updateSendStatus.
			default:
		  //发送消息
				sendMsgInBackground(message, holder);
			}
		}
	}
	
	/**
	 * 显示重发消息的Dialog
	 * @param position 当前点击的消息位置
	 * @param parent 消息列表
	 */
	private void showResendDialog(final int position, final ViewGroup parent) {
		
		// Reuses the cache-clearing dialog layout, with its title and text replaced by the resend
		// strings.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View mView = inflater.inflate(R.layout.dlg_clear_cache_alert, null);
		TextView title = (TextView)mView.findViewById(R.id.tv_dlg_note_title);
		title.setText(R.string.resend);
		TextView content = (TextView)mView.findViewById(R.id.tv_dlg_note_content);
		content.setText(R.string.confirm_resend);
		final TextView yesBtn = (TextView)mView.findViewById(R.id.tv_dlg_clear_cache_ok);
		final TextView noBtn = (TextView)mView.findViewById(R.id.tv_dlg_clear_cache_cancel);
		
		builder.setView(mView);
		final AlertDialog dlg = builder.show();
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons close the dialog; only the OK button goes on to resend.
				dlg.dismiss();
				if (v.getId() == R.id.tv_dlg_clear_cache_ok) {
					resendMessage(position, parent);
					dlg.dismiss();
				}			
			}
		};
		
		yesBtn.setOnClickListener(listener);
		noBtn.setOnClickListener(listener);
		
	}

	/**
	 * 重新发送消息：将消息状态重置后刷新列表
	 * @param position
	 * @param parent
	 */
	private void resendMessage(int position, ViewGroup parent) {
		// Resetting the status to CREATE makes the refresh rebind this row into the default branch
		// of bindMessageText, which sends it. parent must be the ListView, since it is cast for
		// setSelection to scroll to the row.
		if (this.conversation != null) {
			EMMessage message = this.conversation.getMessage(position);
			message.status = EMMessage.Status.CREATE;
			refresh();
			((ListView) parent).setSelection(position);
		}
	}


	// Kept as each non-admin row's tag so recycled rows skip findViewById. ackView and
	// deliveredView are filled only while binding sent one-to-one messages.
	public static class ViewHolder {
		
		/** 消息文本内容 */
		TextView contentView;
		/** 正在发送的图标 */
		ProgressBar sendingProgress;
		/** 消息状态 */
		ImageView statusView;
		/** 对方已读的回执 */
		TextView ackView; 
		/** 用户头像 */
		RoundImageView avatarView;
		/** 用户ID */
		TextView userIdView;
		/** 该消息是否成功送达 */
		TextView deliveredView; 
	}
}
