/*
 * Holds the string constants that senders and receivers of broadcasts, Intent extras and call
 * messages must share. A match happens only on equal strings, so changing a value breaks every
 * pair, including the other side of a call that reads the command from message content.
 */
package com.evtator.smartcampus.communicine;

/**
 * 消息与通话用到的广播Action、Intent键名和通话命令。
 * 通话命令放在消息内容里发给对方，形如"cmd=end_video_call&roomId=..."，与"cmd=start_video_call"同一格式；
 * 其中END_VIDEO_CALL也用作结束通话的广播Action。
 */
public class MessageBundleKeyName {

	// 通话命令
	public static final String END_VIDEO_CALL = "cmd=end_video_call";
	/**
	 * Like END_VIDEO_CALL, these commands keep the "cmd=name" form and travel inside message
	 * content, so their values must stay as the other side expects them.
	 */
	public static final String STOP_VIDEO_CALL = "cmd=stop_video_call";
	public static final String RECEPT_VIDEO_CALL = "cmd=recept_video_call";
	public static final String REJECT_VIDEO_CALL = "cmd=reject_video_call";
	public static final String VIDEO_CALL_BUSY = "cmd=video_call_busy";
	public static final String VIDEO_CALL_HEARTBIT = "cmd=video_call_heartbit";
	public static final String CALL_STATUS_REPORT = "cmd=call_status_report";

	// 广播Action与Intent键名
	public static final String ACTION_HIDE_NUMBER = "action_hide_number";
	public static final String ACTION_HIDE_SCHOOL_NUMBER = "action_hide_school_number";
	/**
	 * BROADCAST_MSG has this same value, so registering for either name catches the same
	 * broadcasts.
	 */
	public static final String ACTION_MESSAGE_DATA = "action_message_data";
	public static final String ACTION_SCHOOL_UNREAD_NUMBER = "action_school_unread_number";
	/**
	 * MsgListFragment reloads its list on this action, on ACTION_SCHOOL_UNREAD_NUMBER and on
	 * BROADCAST_MSG.
	 */
	public static final String ACTION_UNREAD_NUMBER = "action_unread_number";
	public static final String AGORA_ACCESS_TOKEN = "agora_access_token";
	public static final String AGORA_APP_ID = "agora_app_id";
	public static final String BEHIND = "behind";
	// a message from the message service, which the chat screen receives as ACTION_MESSAGE_DATA
	public static final String BROADCAST_MSG = ACTION_MESSAGE_DATA;
	public static final String CALL_BEAN = "call_bean";
	public static final String END_VIDEO_CALL2 = "end_video_call2";
	public static final String END_VIDEO_CALL3 = "end_video_call3";
	/**
	 * Extra under which MsgListFragment passes the chosen FriendBean to FriendChatActivity.
	 */
	public static final String FRIEND_BEAN = "friend_bean";
	public static final String FRIEND_ID = "friend_id";
	public static final String FROM_USER_NAME = "from_user_name";
	public static final String FROM_USER_URL = "from_user_url";
	public static final String FRONT = "front";
	/**
	 * Read together with USER_ID from MsgListFragment's arguments, with false and 0 when absent.
	 */
	public static final String IS_PUSH_MSG = "is_push_msg";
	public static final String IS_VIDEO = "is_video";
	public static final String LOCK_SCREEN = "lock_screen";
	public static final String MESSAGE_BEAN = "message_bean";
	public static final String RECEPT = "recept";
	public static final String RESET_ERROR_TIMEOUT = "reset_error_timeout";
	public static final String ROOM_ID = "room_id";
	public static final String SHOW_ERROR_END_HINT = "show_error_end_hint";
	public static final String SHOW_HINT = "show_hint";
	public static final String SHOW_SYSTEM_PHONE_HINT = "show_system_phone_hint";
	public static final String STOP_CALL = "stop_call";
	public static final String STOP_VIDEO_CALL_2 = "stop_video_call_2";
	public static final String SYSTEM_START = "system_start";
	public static final String TERMINAL_ENTER_ROOM = "terminal_enter_room";
	public static final String UN_RECEPT = "un_recept";
	public static final String USER_ID = "user_id";
	public static final String VIDEO_ACCESS = "video_access";
}
