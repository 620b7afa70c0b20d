package com.albeno.ar.huanxinchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.huanxinchat.ChatActivity;
import com.albeno.ar.huanxinchat.ChatMessageListActivity;
import com.albeno.ar.widget.ISARNewDialog;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.yixun.chat.db.InviteMessgeDao;
import com.yixun.chat.utils.HXCommonUtils;
import com.yixun.chat.utils.LocalUserInfo;
import com.yixun.chat.utils.SmileUtils;

import java.util.Date;
import java.util.List;

/**
 * 会话列表adapter
 *
 */
@SuppressLint("InflateParams")
public class ConversationAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<EMConversation> conversations;

	@SuppressLint("SdCardPath")
	public ConversationAdapter(Context context, List<EMConversation> conversations) {
		this.context = context;
		this.conversations = conversations;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh holder and a freshly inflated row are built on every call, and convertView is
		// never reused or tagged, so the holder only groups lookups for this one bind.
		ConversationViewHolder holder = new ConversationViewHolder();
		final EMConversation item = getItem(position);
		final String userName = item.getUserName();
		
		View conversationView = createItemView();
		
		holder.nameView = (TextView)conversationView.findViewById(R.id.recent_list_item_name);
		holder.unreadView = (TextView)conversationView.findViewById(R.id.unreadmsg);
		holder.msgView = (TextView)conversationView.findViewById(R.id.recent_list_item_msg);
		holder.timeView = (TextView)conversationView.findViewById(R.id.recent_list_item_time);
		holder.stateView = (ImageView) conversationView.findViewById(R.id.msg_state);
		holder.iconView = (RoundImageView)conversationView.findViewById(R.id.icon);
		
		// Profile fields are looked up by the peer's user name with a suffix appended
		// ("user_nick", "user_avatar", "user_sex"); a name with nothing stored shows whatever the
		// lookup returns.
		final String nickname = LocalUserInfo.getInstance(context).getUserInfo(userName + "user_nick");
		final String avatarUrl = LocalUserInfo.getInstance(context).getUserInfo(userName + "user_avatar");
		final String sex = LocalUserInfo.getInstance(context).getUserInfo(userName + "user_sex");
		
		holder.nameView.setText(nickname);
		HXCommonUtils.showUserAvatar(context, holder.iconView, avatarUrl);
		Logger.LOGD("zong ConversationAdapter nick): " + nickname+ " avatar: " + avatarUrl);
		
        //admin会话显示固定名称
		if(item.getLastMessage().getFrom().equals("admin") || item.getLastMessage().getTo().equals("admin")){
			holder.nameView.setText(R.string.chat_admin_msg);
		}
		
		if (item.getUnreadMsgCount() > 0) {
			holder.unreadView.setText(String.valueOf(item.getUnreadMsgCount()));
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
		}
		
		// With zero messages the preview, time and failure icon are left at their layout defaults.
		if (item.getMsgCount() != 0) {
			EMMessage lastMessage = item.getLastMessage();
			
			holder.msgView.setText(SmileUtils.getSmiledText(context,
					getPreviewText(lastMessage, context)), TextView.BufferType.SPANNABLE);
			holder.timeView.setText(DateUtils.getTimestampString(new Date(lastMessage
					.getMsgTime())));
			// The failure marker is shown only for our own outgoing last message that failed;
			// received messages never show it.
			if (lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL) {
				holder.stateView.setVisibility(View.VISIBLE);
			} else {
				holder.stateView.setVisibility(View.GONE);
			}
		}
		
		final RelativeLayout mainView = (RelativeLayout)conversationView.findViewById(R.id.front);
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opening a chat with oneself is refused with a toast instead of starting
				// ChatActivity.
				if(userName.equals(IdseeARApplication.getARInstance().getUserName())){
					ISARTipsUtil.showShortToast(context, context.getResources().getString(R.string.msg_chat_self));
				} else {
					// The extras carry the values read when the row was bound, not re-read at
					// click time.
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("user_id", userName);
					intent.putExtra("user_nick", nickname);
					intent.putExtra("user_avatar", avatarUrl);
					intent.putExtra("user_sex", sex);
					context.startActivity(intent);
				}
			}
		});
		
		mainView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(item);
				// Returning false leaves the long press unconsumed, so a click may still be
				// delivered after the delete dialog opens.
				return false;
			}
		});
		
		return conversationView;
	}

	/** 创建一个会话界面 */
	private View createItemView() {
		// Inflated with no parent, so the root's layout params from XML are not applied.
		return inflater.inflate(R.layout.item_chat_conversation_single, null, false);
	}
	
	/**
	 * Only TXT messages produce preview text; any other type yields an empty string. Voice-call
	 * records get a localized prefix before their body text.
	 */
	private String getPreviewText(EMMessage message, Context context) {
		String ctext = "";
		switch (message.getType()) {
		case TXT:
			if (message.getBooleanAttribute("is_voice_call",false)){
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				ctext = resolveString(context, R.string.voice_call) + txtBody.getMessage();
			}else{
				ctext = ((TextMessageBody)message.getBody()).getMessage();
			}
            break;
		default:
			System.err.println("error, unknow type");
			return "";
		}
		
		return ctext;
	}
	
	private String resolveString(Context context, int resid)
	{
		String str = context.getResources().getString(resid);
		return str;
	}
	
	/**
	 * 删除单条会话消息
	 * */
	private void showDeleteDialog(final EMConversation conversation) {
		
		View mView = View.inflate(context, R.layout.dlg_clear_cache_alert, null);
		TextView title = (TextView)mView.findViewById(R.id.tv_dlg_note_title);
		title.setText("");
		TextView content = (TextView)mView.findViewById(R.id.tv_dlg_note_content);
		content.setText(R.string.chat_msg_list_sure_delete_convert);
		final TextView yesBtn = (TextView)mView.findViewById(R.id.tv_dlg_clear_cache_ok);
		final TextView noBtn = (TextView)mView.findViewById(R.id.tv_dlg_clear_cache_cancel);
		yesBtn.setText(R.string.btn_delete);
		
		
		final ISARNewDialog dialog = new ISARNewDialog(context, 0, 0, mView, R.style.style_alert_dialog);
		dialog.show();
		
		// Window attributes are set after show(), since the width and height must be applied to
		// the shown window.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)context.getResources().getDimension(R.dimen.common_dialog_widge);  
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both buttons share this listener; the dialog is always dismissed and only the OK
				// id deletes.
				if (v.getId() == R.id.tv_dlg_clear_cache_ok) {
					// The conversation and its invite record are both removed by user name, then
					// the host list is refreshed. This assumes the adapter's context is a
					// ChatMessageListActivity, or the cast throws.
					EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup());
					new InviteMessgeDao(context).deleteMessage(conversation.getUserName());
					((ChatMessageListActivity)context).refresh();
				}			
			}
		};
		
		yesBtn.setOnClickListener(listener);
		noBtn.setOnClickListener(listener);
		
	}
	
	/**
	 *  会话父view的缓存
	 */
	private static class ConversationViewHolder{
		
		/** 用户名字 */
		TextView nameView;
		/** 未读消息数 */
		TextView unreadView;
		/** 消息内容 */
		TextView msgView;
		/** 消息发送的时间 */
		TextView timeView;
		/** 消息状态 */
		ImageView stateView;
		/** 用户头像 */
		RoundImageView iconView;
	}

}
