/*
 * Builds and fills chat bubble rows for a conversation list. getView maps each message type to a
 * layout and a bubble drawable, then styles the text for that bubble. setupItem either hands
 * structured messages to a StructuredMessageView or runs five setup steps for the text, callback,
 * status, photo and read count. getType returns the message's type number, and getViewTypeCount
 * sizes the type range from the same enum. A smiley parser and a rotation animation are held in
 * static fields and shared by every instance.
 */
package com.zenvovo.Messaging.UI.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.util.SmileyParser;
import com.zenvovo.Messaging.CortextImageViewer;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneMessage;
import com.zenvovo.Messaging.UI.Model.object.StructuredMessage;
import com.zenvovo.compatibility.CompatibilityUtil;
import com.zenvovo.imprivatalib.utility.DialerUtility;
import com.zenvovo.imprivatalib.utility.SystemUtility;

public class ConversationItem extends ListItemBase
{
    private Context _context;
    private ProgressDialog _waitingDialog;

    /**
     * Static, and created on the first construction together with _waitingAnimation; later
     * instances reuse both.
     */
    private static SmileyParser _smileyParser;

    protected Resources _resources;
    /**
     * Serves as the created-yet flag for both static fields, since both are set in the same block.
     */
    private static Animation _waitingAnimation;

    /**
     * Cached view ids so the setup methods look up each child by a fixed constant.
     */
    private static final int _msgText = R.id.message_text;
    private static final int _msgTime = R.id.message_time;
    private static final int _msgImage = R.id.message_image;
    private static final int _msgSenderName = R.id.message_sender_name;
    private static final int _msgCallbackType = R.id.message_callback_type;
    private static final int _msgCallbackNumber = R.id.message_callback_number;
    private static final int _msgCallbackButton = R.id.message_callback_button;
    private static final int _msgStatusIcon = R.id.message_status;
    private static final int _msgNotSent = R.id.message_not_sent_label;
    private static final int _msgReadCount = R.id.message_read_counter_text;
    private static final int _msgDivider = R.id.message_divider;

    public ConversationItem(Context context)
    {
        super(context);

        _context = context;
        _resources = _context.getResources();

        if (_waitingAnimation == null)
        {
            _waitingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_right);
            _smileyParser = SmileyParser.getInstance(context);
        }
    }

    /**
     * Null-safe so callers can style ids that a given layout may not contain.
     */
    private void _setTextStyle(TextView item, int style)
    {
        if (item != null)
        {
            item.setTextAppearance(_context, style);
        }
    }

    @Override
    public View getView(Context serviceContext, Object item)
    {
        OneMessage message = (OneMessage) item;
        int layoutId = -1;
        int drawableId = -1;

        // Incoming, outgoing, callback and structured types each pick a layout, and the urgent
        // variant differs only in the bubble drawable. Any other type returns null before
        // inflation.
        switch (message.getMessageType())
        {
            case MESSAGE_TYPE_IN:
                layoutId = R.layout.message_incoming;
                drawableId = R.drawable.incoming;
                break;

            case MESSAGE_TYPE_IN_URGENT:
                layoutId = R.layout.message_incoming;
                drawableId = R.drawable.incoming_urgent;
                break;

            case MESSAGE_TYPE_OUT:
                layoutId = R.layout.message_outgoing;
                drawableId = R.drawable.outgoing;
                break;

            case MESSAGE_TYPE_OUT_URGENT:
                layoutId = R.layout.message_outgoing;
                drawableId = R.drawable.outgoing_urgent;
                break;

            case MESSAGE_TYPE_IN_CALLBACK:
                layoutId = R.layout.message_incoming_callback;
                drawableId = R.drawable.incoming;
                break;

            case MESSAGE_TYPE_IN_CALLBACK_URGENT:
                layoutId = R.layout.message_incoming_callback;
                drawableId = R.drawable.incoming_urgent;
                break;

            case MESSAGE_TYPE_OUT_CALLBACK:
                layoutId = R.layout.message_outgoing_callback;
                drawableId = R.drawable.outgoing;
                break;

            case MESSAGE_TYPE_OUT_CALLBACK_URGENT:
                layoutId = R.layout.message_outgoing_callback;
                drawableId = R.drawable.outgoing_urgent;
                break;

            case MESSAGE_TYPE_STRUCTURED:
                layoutId = R.layout.structured_message_item;
                drawableId = R.drawable.broadcast;
                break;

            case MESSAGE_TYPE_STRUCTURED_URGENT:
                layoutId = R.layout.structured_message_item;
                drawableId = R.drawable.broadcast_urgent;
                break;

            default:
                return null;
        }

        LayoutInflater li = (LayoutInflater) serviceContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) li.inflate(layoutId, null);

        // Every case that reaches here has set drawableId, so this block runs for all handled
        // types.
        if (drawableId != -1)
        {
            View itemView = layout.findViewById(R.id.message_bubble);
            itemView.setBackground(_resources.getDrawable(drawableId));

            itemView = layout.findViewById(R.id.urgent_marker);
            // The urgent marker's visibility comes from the message itself, not from the chosen
            // drawable.
            setViewVisible(itemView, message.isUrgent());

            int[] itemIds = {R.id.message_text, R.id.call_requested_label, R.id.Structured_Message_Responded_Time};
            int textStyle = R.style.MessageTextLight;

            // Plain incoming and non-urgent broadcast bubbles use MessageText; all other bubbles
            // keep MessageTextLight. For example, MESSAGE_TYPE_IN_URGENT picks incoming_urgent and
            // so stays light.
            if (R.drawable.incoming == drawableId || R.drawable.broadcast == drawableId)
            {
                textStyle = R.style.MessageText;
            }

            // Not every layout has all three ids, so ids that are missing are skipped.
            for (int itemId = 0; itemId < itemIds.length; itemId++)
            {
                TextView textItem = (TextView) layout.findViewById(itemIds[itemId]);
                if (textItem != null)
                {
                    _setTextStyle(textItem, textStyle);
                }
            }
        }

        TextView messageView = (TextView) layout.findViewById(R.id.message_text);
        // The message text is looked up without a null check, so every layout in the switch is
        // expected to contain message_text.
        messageView.setTypeface(CompatibilityUtil.getFontTypeface(serviceContext));

        return layout;
    }

    @Override
    public void setupItem(View view, Object info)
    {
        if (view == null)
        {
            Log.d("Null Exception (View)", SystemUtility.getMethodName());
            return;
        }
        if (info == null)
        {
            Log.d("Null Exception (Info)", SystemUtility.getMethodName());
        }
        OneMessage message = (OneMessage) info;
        // Structured types are detected by comparing enum ordinals with getType, and the item is
        // then cast to StructuredMessage.
        if (OneMessage.MessageTypes.MESSAGE_TYPE_STRUCTURED.ordinal() == message.getType() || OneMessage.MessageTypes.MESSAGE_TYPE_STRUCTURED_URGENT.ordinal() == message.getType())
        {
            StructuredMessage structuredMessage = (StructuredMessage) info;
            StructuredMessageView viewHandler = new StructuredMessageView(view, structuredMessage);
            viewHandler.updateView(_context);
        }
        else
        {
            // Order matters: setupMessage shows the time and hides the not-sent label, and
            // setupMessageStatus may then reverse both for the sending, not-sent and unknown
            // states.
            setupMessage(view, message);
            setupCallback(view, message);
            setupMessageStatus(view, message);
            setupPhoto(view, message);
            setupMessageReadRecieptCount(view, message);
        }
    }

    private void setupMessage(View view, OneMessage message)
    {
        // Populate the message view
        TextView messageText = ((TextView) view.findViewById(_msgText));
        // Smiley spans are added to the raw text before it is set.
        setViewText(messageText, _smileyParser.addSmileySpans(message.getTextMsg()));
        Log.d("Message Color", Integer.toHexString(messageText.getCurrentTextColor()));

        TextView messageTime = (TextView) view.findViewById(_msgTime);
        setViewText(messageTime, message.getTimeStamp());

        View notSent = view.findViewById(R.id.message_not_sent_label);
        setViewVisible(notSent, false);
        setViewVisible(messageTime, true);

        // Group messages show the sender's short name; one-to-one messages hide the sender field.
        if (message.isGroupMessage())
        {
            messageText = ((TextView) view.findViewById(_msgSenderName));
            setViewText(messageText, message.getShortFrom());
        }
        else
        {
            View senderName = view.findViewById(R.id.message_sender_name);
            setViewVisible(senderName, false);
        }

        View divider = view.findViewById(_msgDivider);
        // The divider appears only for non-empty text, so a photo-only message has none.
        setViewVisible(divider, message.getTextMsg() != null && message.getTextMsg().length() > 0);
    }

    private void setupPhoto(View view, OneMessage message)
    {
        // Populate the photo view
        ImageView imageView = (ImageView) view.findViewById(_msgImage);
        if (imageView != null)
        {
            if (message.isPhotoType() && message.getRawPicture() != null)
            {
                imageView.setVisibility(View.VISIBLE);
                // The stored bytes are decoded into a new bitmap on every bind.
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(message.getRawPicture(), 0, message.getRawPicture().length));
                // The message is stored in the tag because the click listener reads it back from
                // the clicked view instead of keeping its own reference.
                imageView.setTag(message);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        CortextImageViewer.launchImageViewerActivity(v.getContext(), (OneMessage) v.getTag());
                    }
                });
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void setupMessageStatus(View view, OneMessage message)
    {
        // Populate the message status icon
        ImageView statusIcon = (ImageView) view.findViewById(_msgStatusIcon);
        if (statusIcon != null)
        {
            // Reset first: any running rotation stops and the icon is hidden, and it reappears
            // only if a status drawable is chosen below.
            statusIcon.clearAnimation();
            statusIcon.setVisibility(View.GONE);
            int statusId = -1;
            switch (message.getStatus())
            {
                case 1:
                    // Sent
                    statusId = R.drawable.message_sent_light;
                    break;

                case 2:
                    // Read
                    if (message.isGroupMessage() && (message.getReadReceiptCount() != message.getRequestedReadReceiptCount()))
                    {
                        statusId = R.drawable.message_sent_light;
                    }
                    else
                    {
                        statusId = R.drawable.message_read_light;
                    }
                    break;

                case 0:
                    // Sending
                    statusId = R.drawable.message_sending;
                    // Sending shows a rotating icon in place of the time.
                    statusIcon.startAnimation(_waitingAnimation);
                    View timeView = view.findViewById(_msgTime);
                    setViewVisible(timeView, false);
                    break;

                // Unrecognised status codes hide the time and leave the icon hidden.
                default:
                    timeView = view.findViewById(_msgTime);
                    setViewVisible(timeView, false);
                    break;

                // Not sent: the label replaces both the time and the icon, since statusId stays
                // -1.
                case 3:
                    // Special case -- time and status are replaced with 'Not Sent'
                    View notSent = view.findViewById(_msgNotSent);
                    timeView = view.findViewById(_msgTime);
                    setViewVisible(timeView, false);
                    setViewVisible(notSent, true);
                    break;
            }

            if (statusId != -1)
            {
                statusIcon.setImageResource(statusId);
                statusIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupCallback(View view, OneMessage message)
    {
        OneMessage.MessageTypes msgType = message.getMessageType();
        // Only the four callback types populate these views; other types leave them alone.
        if (msgType == OneMessage.MessageTypes.MESSAGE_TYPE_IN_CALLBACK || msgType == OneMessage.MessageTypes.MESSAGE_TYPE_IN_CALLBACK_URGENT || msgType == OneMessage.MessageTypes.MESSAGE_TYPE_OUT_CALLBACK || msgType == OneMessage.MessageTypes.MESSAGE_TYPE_OUT_CALLBACK_URGENT)
        {
            // Populate the callback view
            TextView cbType = (TextView) view.findViewById(_msgCallbackType);
            TextView cbNumber = (TextView) view.findViewById(_msgCallbackNumber);

            // The stored callback type number is converted to a phone type and rendered as a
            // localised label.
            setViewText(cbType, IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.toType(message.getCallbackType()).toString(view.getContext()));
            setViewText(cbNumber, DialerUtility.formatNumber(message.getCallbackPhoneNumber().toString()));

            View cbButton = view.findViewById(_msgCallbackButton);
            if (cbButton != null)
            {
                // The tag carries the number, and the click handler dials the tag's string form.
                cbButton.setTag(message.getCallbackPhoneNumber());
                cbButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        SystemUtility.startPhoneCall(v.getContext(), v.getTag().toString());
                    }
                });
            }
        }
    }

    private void setupMessageReadRecieptCount(View view, OneMessage message)
    {
        // Populate the read count
        if (message.isGroupMessage())
        {
            int totalRecipients = message.getRequestedReadReceiptCount();
            // A single requested recipient hides the count.
            if (totalRecipients == 1)
            {
                // Just a single recipient, hide the read count
                TextView cbType = (TextView) view.findViewById(_msgReadCount);
                setViewVisible(cbType, false);
            }
            else
            {
                // Multiple recipients, show 'x of y'
                int readRecipients = message.getReadReceiptCount();
                // For example, 2 of 4 read formats the string with 2 and 4. The string is built
                // even when it is not shown.
                String readCount = String.format(_resources.getString(R.string.message_read_status), readRecipients, totalRecipients);
                if (readRecipients > 0)
                {
                    TextView cbType = (TextView) view.findViewById(_msgReadCount);
                    setViewText(cbType, readCount);
                }
                else
                {
                    View cbType = view.findViewById(_msgReadCount);
                    // With zero reads the counter is hidden with INVISIBLE explicitly, where the
                    // other cases use the two-argument form.
                    setViewVisible(cbType, false, View.INVISIBLE);
                }
            }
        }
        else
        {
            View cbType = view.findViewById(_msgReadCount);
            setViewVisible(cbType, false);
        }
    }

    @Override
    public int getType(Object item)
    {
        // A null item maps to type 0; otherwise the message's own type number is returned.
        return (null == item) ? 0 : ((OneMessage) item).getType();
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type per enum value, so every type number that getType returns for an enum
        // member falls inside the range.
        return OneMessage.MessageTypes.values().length;
    }

    @Override
    public void setActivated(View view, Object item, boolean activated)
    {
        // Conversation items are never activated.
    }
}
