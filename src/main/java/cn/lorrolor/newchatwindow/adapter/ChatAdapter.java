/*
 * Backs a chat list view: it keeps its own list of NMsg messages, sorts each one into a row-type
 * constant with getUIType, and getView creates or rebinds a holder and view pair for that type.
 * Most row types reuse the convertView that Android hands back and find their holder through a
 * view tag keyed by a layout resource id. The three plain hypertext types instead cache one view
 * per msgID in msgId2ConvertView and bind it only once. The three template hypertext types use the
 * untagged setTag slot. One MsgTools instance is shared by every holder, receives the list in
 * setData and handles stopVoice. Each change to the list (setData, addData, removeData) calls
 * notifyDataSetChanged.
 */
package cn.lorrolor.newchatwindow.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.lorrolor.newchatwindow.adapter.itemholder.CenterHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.CustomGoodsMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPicTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftPreviewHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.LeftVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.NSystemMsgHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.OriginalHypeHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightCustomHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightFileHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightGifHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightHyperMediaHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightImageHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightTextHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVideoHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.RightVoiceHolder;
import cn.lorrolor.newchatwindow.adapter.itemholder.UnknownHolder;
import cn.lorrolor.newchatwindow.adapter.itemview.CenterHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.CustomGoodsMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPicTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.LeftVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.NSystemMsgView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalCenterView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalLeftView;
import cn.lorrolor.newchatwindow.adapter.itemview.OriginalRightView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightCustomView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightFileView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightGifView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightHyperMediaView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightImageView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightTextView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVideoView;
import cn.lorrolor.newchatwindow.adapter.itemview.RightVoiceView;
import cn.lorrolor.newchatwindow.adapter.itemview.UnknownView;
import cn.lorrolor.newchatwindow.view.NListView;
import cn.lorrolor.utils.entity.NMsg;

import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {

    /**
     * Passed to the text and picture-text holders; it stays null until setNListView is called, so
     * holders bound before then receive null.
     */
    private NListView listView;
    /**
     * A single instance shared by every holder this adapter creates.
     */
    private final MsgTools msgTools;
    private Context context;
    private Activity acitivty;

    /**
     * The adapter owns this list; setData copies the caller's entries into it rather than keeping
     * the caller's list.
     */
    private List<NMsg> dataList = new ArrayList<>();

    public ChatAdapter(Context context) {
        this.context = context;
        // The context must be an Activity, otherwise the cast throws ClassCastException at
        // construction.
        this.acitivty = (Activity) context;
        this.msgTools = new MsgTools(context);
    }

    public void setNListView(NListView listView) {
        this.listView = listView;
    }

    /**
     * Clears first, then copies, so a null argument leaves the list empty before addAll throws.
     * MsgTools is given the adapter's own list, not the caller's.
     */
    public void setData(List<NMsg> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();

        msgTools.refreshData(this.dataList);
    }

    /**
     * The values are used by getItemViewType, and none of them reaches 26, the count reported
     * below. -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView does not recycle rows of
     * this type.
     */
    private static final int UNKNOWN = -1;
    private static final int LEFT_TEXT = 0;
    private static final int RIGHT_TEXT = 1;
    private static final int LEFT_PICTURE = 2;
    private static final int RIGHT_PICTURE = 3;
    private static final int LEFT_VOICE = 4;
    private static final int RIGHT_VOICE = 5;
    private static final int SYSTEM = 8;
    private static final int LEFT_VIDEO = 9;
    private static final int RIGHT_VIDEO = 10;
    private static final int LEFT_GIF = 11;
    private static final int RIGHT_GIF = 12;
    private static final int LEFT_FILE = 13;
    private static final int RIGHT_FILE = 14;
    private static final int CENTER_HYPETEXT = 15;
    private static final int LEFT_HYPETEXT = 16;
    private static final int LEFT_MSG_PREDICT = 17;
    private static final int PIC_TEXT = 18;
    private static final int CUSTOMMSG_RIGTH = 19;
    private static final int CUSTOMMSG_GOODS = 20;
    private static final int RIGHT_HYPETEXT = 21;
    private static final int ORIGINAL_HYPETEXT_LEFT = 22;
    private static final int ORIGINAL_HYPETEXT_CENTER = 23;
    private static final int ORIGINAL_HYPETEXT_RIGHT = 24;

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Has to be greater than the largest type returned (24); the gaps at 6 and 7 are simply
        // never returned.
        return 26;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the switch in getView, so that a recycled convertView always arrives
        // with the holder tag that its case expects.
        return getUIType(dataList.get(position));
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever addData or removeData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NMsg msg = dataList.get(position);
        View layout = convertView;
        // Each recycling case follows the same pattern: on a fresh row it builds the view and
        // holder, stores the holder under that type's layout id, then binds. On a reused row it
        // reads the holder back from the same key and rebinds it with the new position and
        // message.
        switch (getUIType(msg)) {
            case UNKNOWN: {
                if (convertView == null) {
                    UnknownHolder holder = new UnknownHolder(new UnknownView(context), msgTools);
                    layout = holder.get();
                    // setTag(int, Object) requires an id from resources; each row type uses its
                    // own layout id as the key, so tags never collide across types.
                    layout.setTag(R.layout.nt_chatting_item_msg_unknown, holder);
                    holder.setData(position, msg);
                } else {
                    UnknownHolder holder = (UnknownHolder) layout.getTag(R.layout.nt_chatting_item_msg_unknown);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_TEXT: {
                if (convertView == null) {
                    LeftTextHolder holder = new LeftTextHolder(new LeftTextView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_text_left, holder);
                    // Text rows also receive the list view, as do the picture-text rows further
                    // down.
                    holder.setData(listView, position, msg);
                } else {
                    LeftTextHolder holder = (LeftTextHolder) layout.getTag(R.layout.nt_chatting_item_msg_text_left);
                    holder.setData(listView, position, msg);
                }
            }
            break;
            case LEFT_PICTURE: {
                if (convertView == null) {
                    LeftImageHolder holder = new LeftImageHolder(new LeftImageView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_image_left, holder);
                    holder.setData(position, msg);
                } else {
                    LeftImageHolder holder = (LeftImageHolder) layout.getTag(R.layout.nt_chatting_item_msg_image_left);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_VOICE: {
                if (convertView == null) {
                    LeftVoiceHolder holder = new LeftVoiceHolder(new LeftVoiceView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_voice_left, holder);
                    holder.setData(position, msg);
                } else {
                    LeftVoiceHolder holder = (LeftVoiceHolder) layout.getTag(R.layout.nt_chatting_item_msg_voice_left);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_HYPETEXT: {
                // hypertext views are cached per message id instead of being recycled
                layout = msgId2ConvertView.get(msg.msgID);
                // The cached view is returned even when a convertView was supplied. setData runs
                // only when the view is first created, so a later message with the same msgID
                // shows the view as it was first bound. No holder tag is stored here because the
                // view is never rebound.
                if (layout == null) {
                    LeftHyperMediaHolder holder = new LeftHyperMediaHolder(new LeftHyperMediaView(context), msgTools);
                    layout = holder.get();
                    holder.setData(msg);
                    msgId2ConvertView.put(msg.msgID, layout);
                }
            }
            break;
            case RIGHT_HYPETEXT: {
                layout = msgId2ConvertView.get(msg.msgID);
                if (layout == null) {
                    RightHyperMediaHolder holder = new RightHyperMediaHolder(new RightHyperMediaView(context), msgTools);
                    layout = holder.get();
                    holder.setData(msg);
                    msgId2ConvertView.put(msg.msgID, layout);
                }
            }
            break;
            case CENTER_HYPETEXT: {
                layout = msgId2ConvertView.get(msg.msgID);
                if (layout == null) {
                    CenterHyperMediaHolder holder = new CenterHyperMediaHolder(new CenterHyperMediaView(context), msgTools);
                    layout = holder.get();
                    holder.setData(msg);
                    msgId2ConvertView.put(msg.msgID, layout);
                }
            }
            break;
            case RIGHT_TEXT: {
                if (convertView == null) {
                    RightTextHolder holder = new RightTextHolder(new RightTextView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_text_right, holder);
                    holder.setData(listView, position, msg);
                } else {
                    RightTextHolder holder = (RightTextHolder) layout.getTag(R.layout.nt_chatting_item_msg_text_right);
                    holder.setData(listView, position, msg);
                }
            }
            break;
            case RIGHT_PICTURE: {
                if (convertView == null) {
                    RightImageHolder holder = new RightImageHolder(new RightImageView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_image_right, holder);
                    holder.setData(position, msg);
                } else {
                    RightImageHolder holder = (RightImageHolder) layout.getTag(R.layout.nt_chatting_item_msg_image_right);
                    holder.setData(position, msg);
                }
            }
            break;
            case RIGHT_VOICE: {
                if (convertView == null) {
                    RightVoiceHolder holder = new RightVoiceHolder(new RightVoiceView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_voice_right, holder);
                    holder.setData(position, msg);
                } else {
                    RightVoiceHolder holder = (RightVoiceHolder) layout.getTag(R.layout.nt_chatting_item_msg_voice_right);
                    holder.setData(position, msg);
                }
            }
            break;
            case SYSTEM: {
                if (convertView == null) {
                    NSystemMsgHolder holder = new NSystemMsgHolder(new NSystemMsgView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_system, holder);
                    holder.setData(position, msg);
                } else {
                    NSystemMsgHolder holder = (NSystemMsgHolder) layout.getTag(R.layout.nt_chatting_item_msg_system);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_VIDEO: {
                if (convertView == null) {
                    LeftVideoHolder holder = new LeftVideoHolder(new LeftVideoView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_video_left, holder);
                    holder.setData(position, msg);
                } else {
                    LeftVideoHolder holder = (LeftVideoHolder) layout.getTag(R.layout.nt_chatting_item_msg_video_left);
                    holder.setData(position, msg);
                }
            }
            break;
            case RIGHT_VIDEO: {
                if (convertView == null) {
                    RightVideoHolder holder = new RightVideoHolder(new RightVideoView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_video_right, holder);
                    holder.setData(position, msg);
                } else {
                    RightVideoHolder holder = (RightVideoHolder) layout.getTag(R.layout.nt_chatting_item_msg_video_right);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_GIF: {
                if (convertView == null) {
                    LeftGifHolder holder = new LeftGifHolder(new LeftGifView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_gif_left, holder);
                    holder.setData(position, msg);
                } else {
                    LeftGifHolder holder = (LeftGifHolder) layout.getTag(R.layout.nt_chatting_item_msg_gif_left);
                    holder.setData(position, msg);
                }
            }
            break;
            case RIGHT_GIF: {
                if (convertView == null) {
                    RightGifHolder holder = new RightGifHolder(new RightGifView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_gif_right, holder);
                    holder.setData(position, msg);
                } else {
                    RightGifHolder holder = (RightGifHolder) layout.getTag(R.layout.nt_chatting_item_msg_gif_right);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_FILE: {
                if (convertView == null) {
                    LeftFileHolder holder = new LeftFileHolder(new LeftFileView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_left_file, holder);
                    holder.setData(position, msg);
                } else {
                    LeftFileHolder holder = (LeftFileHolder) layout.getTag(R.layout.nt_chatting_item_msg_left_file);
                    holder.setData(position, msg);
                }
            }
            break;
            case RIGHT_FILE: {
                if (convertView == null) {
                    RightFileHolder holder = new RightFileHolder(new RightFileView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_right_file, holder);
                    holder.setData(position, msg);
                } else {
                    RightFileHolder holder = (RightFileHolder) layout.getTag(R.layout.nt_chatting_item_msg_right_file);
                    holder.setData(position, msg);
                }
            }
            break;
            case LEFT_MSG_PREDICT: {
                if (convertView == null) {
                    LeftPreviewHolder holder = new LeftPreviewHolder(new LeftPreviewView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_preview, holder);
                    // The preview holder binds without a position or a message.
                    holder.setData();
                } else {
                    LeftPreviewHolder holder = (LeftPreviewHolder) layout.getTag(R.layout.nt_chatting_item_msg_preview);
                    holder.setData();
                }
            }
            break;
            case PIC_TEXT: {
                if (convertView == null) {
                    LeftPicTextHolder holder = new LeftPicTextHolder(new LeftPicTextView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_pic_text_left, holder);
                    holder.setData(listView, position, msg);
                } else {
                    LeftPicTextHolder holder = (LeftPicTextHolder) layout.getTag(R.layout.nt_chatting_item_msg_pic_text_left);
                    holder.setData(listView, position, msg);
                }
            }
            break;
            case CUSTOMMSG_RIGTH: {
                if (convertView == null) {
                    RightCustomHolder holder = new RightCustomHolder(new RightCustomView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_custom_right, holder);
                    holder.setData(position, msg);
                } else {
                    RightCustomHolder holder = (RightCustomHolder) layout.getTag(R.layout.nt_chatting_item_msg_custom_right);
                    holder.setData(position, msg);
                }
            }
            break;
            case CUSTOMMSG_GOODS: {
                if (convertView == null) {
                    CustomGoodsMsgHolder holder = new CustomGoodsMsgHolder(new CustomGoodsMsgView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(R.layout.nt_chatting_item_msg_customgoods, holder);
                    holder.setData(position, msg);
                } else {
                    CustomGoodsMsgHolder holder = (CustomGoodsMsgHolder) layout.getTag(R.layout.nt_chatting_item_msg_customgoods);
                    holder.setData(position, msg);
                }
            }
            break;
            case ORIGINAL_HYPETEXT_LEFT: {
                if (convertView == null) {
                    OriginalHypeHolder holder = new OriginalHypeHolder(new OriginalLeftView(context), msgTools);
                    layout = holder.get();
                    // The untagged slot is enough here because each template type has its own view
                    // type, so a recycled view in these cases always carries an
                    // OriginalHypeHolder.
                    layout.setTag(holder);
                    holder.setData(msg);
                } else {
                    OriginalHypeHolder holder = (OriginalHypeHolder) layout.getTag();
                    holder.setData(msg);
                }
            }
            break;
            case ORIGINAL_HYPETEXT_CENTER: {
                if (convertView == null) {
                    OriginalHypeHolder holder = new OriginalHypeHolder(new OriginalCenterView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(holder);
                    holder.setData(msg);
                } else {
                    OriginalHypeHolder holder = (OriginalHypeHolder) layout.getTag();
                    holder.setData(msg);
                }
            }
            break;
            case ORIGINAL_HYPETEXT_RIGHT: {
                if (convertView == null) {
                    OriginalHypeHolder holder = new OriginalHypeHolder(new OriginalRightView(context), msgTools);
                    layout = holder.get();
                    layout.setTag(holder);
                    holder.setData(msg);
                } else {
                    OriginalHypeHolder holder = (OriginalHypeHolder) layout.getTag();
                    holder.setData(msg);
                }
            }
            // ORIGINAL_HYPETEXT_RIGHT has no break and falls into default, which only breaks.
            default:
                break;
        }
        return layout;
    }

    /**
     * Per adapter, so cached hypertext views live only as long as this adapter. Entries are
     * keyed by msgID alone and are never removed here.
     */
    private final Map<String, View> msgId2ConvertView = new HashMap<>();

    /**
     * Chooses the row type from msgType first, then superMsgType (1 gives right-hand rows), then
     * per-type flags. Examples: msgType 11, superMsgType 1, subMsgType 102 gives CUSTOMMSG_RIGTH;
     * msgType 11, superMsgType 2, isPicText false gives LEFT_TEXT; msgType 17, superMsgType 0
     * gives UNKNOWN.
     */
    private int getUIType(NMsg msg) {
        int msgType = msg.msgType;
        int superMsgType = msg.superMsgType;
        // This is the message's own position field, not its index in the list; 0 selects a
        // side-aligned hypertext row and any other value selects a centered one.
        int position = msg.position;
        int subMsgType = msg.subMsgType;
        switch (msgType) {
            case 11:
                // Checked before superMsgType, so the "historytip" id is always a system row. A
                // null msgID throws here for type-11 messages.
                if (msg.msgID.equals("historytip")) {
                    return SYSTEM;
                }
                if (superMsgType == 1) {
                    switch (subMsgType) {
                        case 101:
                        case 102:
                        case 103:
                            return CUSTOMMSG_RIGTH;
                        default:
                            return RIGHT_TEXT;
                    }
                } else if (superMsgType == 0) {
                    // Among type-11 messages with superMsgType 0, only the "goodsinfo" id gets the
                    // goods card; every other id is shown as a system row.
                    if ("goodsinfo".equals(msg.msgID)) {
                        return CUSTOMMSG_GOODS;
                    } else {
                        return SYSTEM;
                    }
                } else {
                    if (msg.isPicText) {
                        return PIC_TEXT;
                    } else {
                        return LEFT_TEXT;
                    }
                }
            // For pictures, voice and video, any superMsgType other than 1 is shown on the left.
            case 12:
                if (superMsgType == 1) {
                    return RIGHT_PICTURE;
                } else {
                    return LEFT_PICTURE;
                }
            case 13:
                if (superMsgType == 1) {
                    return RIGHT_VOICE;
                } else {
                    return LEFT_VOICE;
                }
            case 14:
                if (superMsgType == 1) {
                    return RIGHT_VIDEO;
                } else {
                    return LEFT_VIDEO;
                }
            // 10086 is the msgType that selects the preview row.
            case 10086:
                return LEFT_MSG_PREDICT;
            case 15:
                // template_auto equal to 1 selects the recycled template holders; any other value
                // selects the plain hypertext rows cached per msgID.
                boolean hype_template = msg.template_auto == 1;
                if (hype_template) {
                    if (position == 0) {
                        if (superMsgType == 1) {
                            return ORIGINAL_HYPETEXT_RIGHT;
                        }
                        return ORIGINAL_HYPETEXT_LEFT;
                    } else {
                        return ORIGINAL_HYPETEXT_CENTER;
                    }

                } else {
                    if (position == 0) {
                        if (superMsgType == 1) {
                            return RIGHT_HYPETEXT;
                        }
                        return LEFT_HYPETEXT;
                    } else {
                        return CENTER_HYPETEXT;
                    }
                }
            // Files accept only superMsgType 1 (right) or 2 (left); unlike other media, 0 or any
            // other value gives UNKNOWN.
            case 17:
                if (superMsgType == 1) {
                    return RIGHT_FILE;
                } else if (superMsgType == 2) {
                    return LEFT_FILE;
                } else {
                    return UNKNOWN;
                }
            default:
                return UNKNOWN;
        }
    }

    /**
     * 获得消息的位置
     *
     * @param msgID 消息id
     * @return 位置
     */
    public int getItemPosition(String msgID) {
        // A null or empty id returns 0, the first row, instead of -1.
        if (TextUtils.isEmpty(msgID)) return 0;
        try {
            // A probe holding only msgID is matched through NMsg.equals; indexOf returns the first
            // match, or -1 when nothing matches.
            NMsg nMsg = new NMsg();
            nMsg.msgID = msgID;
            return this.dataList.indexOf(nMsg);

        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Keeps at most one "msgPredict" placeholder at the end of a list that already holds more than
     * one item. Example: with [a, msgPredict], adding another msgPredict is ignored; adding b
     * removes the placeholder (one notification) and then appends b, giving [a, b]. With only
     * [msgPredict] the count is 1, so adding b gives [msgPredict, b]. The incoming msg must have a
     * non-null msgID.
     */
    public void addData(NMsg msg) {
        if (null == dataList) return;
        if (getCount() > 1 && dataList.get(getCount() - 1).msgID.equals("msgPredict")
                && msg.msgID.equals("msgPredict")) {
            return;
        } else if (getCount() > 1 && dataList.get(getCount() - 1).msgID.equals("msgPredict")
                && !msg.msgID.equals("msgPredict")) {
            removeData(getCount() - 1);
        }
        dataList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * An index outside 0..getCount()-1 throws IndexOutOfBoundsException. Any cached hypertext view
     * for the removed message stays in msgId2ConvertView.
     */
    public void removeData(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * The position argument is not used; the whole list is refreshed.
     */
    private void upData(final int position) {
        notifyDataSetChanged();
    }

    // 停止语音播放
    public void stopVoice() {
        msgTools.stopVoice();
    }
}
