package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.StructuredMessage;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fills a structured_message_item row from its message. An acknowledge form shows only its
 * button. Binary and multiple choice forms list their options, as check boxes when the form
 * allows several answers and as radio buttons otherwise. Once answered, the inputs are disabled
 * and the response line is shown. Rows are reused, so every call rebuilds the whole row.
 */
public class StructuredMessageView
{
    private final View _itemView;
    private final StructuredMessage _message;

    public StructuredMessageView(View itemView, StructuredMessage message)
    {
        _itemView = itemView;
        _message = message;
    }

    public void updateView(final Context context)
    {
        boolean hasForm = true;
        try
        {
            _message.prepareStructuredMessage(context);
        }
        catch (XmlPullParserException | IOException e)
        {
            // An unreadable form shows the message text without inputs.
            Log.d("StructuredMessageView", "Form not readable: " + e);
            hasForm = false;
        }
        hasForm &= _message.getForm() != null;

        ((TextView) _itemView.findViewById(R.id.message_text)).setText(_message.getMessageText());
        ((TextView) _itemView.findViewById(R.id.message_time)).setText(_message.getTimeStamp());

        boolean responded = _message.getResponsed();
        String[] formType = _message.getStructuredMessageType();
        boolean acknowledge = StructuredMessage.STRUCTURED_MESSAGE_ONE_CHOICE.equals(formType[0]);
        // The select's "multiple" attribute is kept only when present, so any value allows several.
        boolean multiple = formType[1] != null && formType[1].length() > 0;

        final RadioGroup options = (RadioGroup) _itemView.findViewById(R.id.structured_message_options);
        options.clearCheck();
        options.removeAllViews();
        if (hasForm && !acknowledge)
        {
            String response = _message.getFormResponse();
            ArrayList<String> labels = _message.getStructuredMessageOptions();
            ArrayList<String> values = _message.getStructuredMessageValues();
            for (int i = 0; i < labels.size(); i++)
            {
                CompoundButton option = multiple ? new CheckBox(context) : new RadioButton(context);
                option.setText(labels.get(i));
                option.setTag(values.get(i));
                option.setChecked(isAnswer(response, values.get(i), multiple));
                option.setEnabled(!responded);
                options.addView(option);
            }
        }
        options.setVisibility(options.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        final Button button = (Button) _itemView.findViewById(R.id.structured_message_button);
        button.setVisibility(hasForm ? View.VISIBLE : View.GONE);
        button.setText(_message.getButtonLabel());
        button.setEnabled(!responded);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                respond(context, options, button);
            }
        });

        TextView respondedTime = (TextView) _itemView.findViewById(R.id.Structured_Message_Responded_Time);
        if (responded)
        {
            String time = _message.getResponseTime();
            respondedTime.setText((time == null) ? context.getString(R.string.structured_message_item_responded)
                    : context.getString(R.string.structured_message_item_responded_at, time));
        }
        respondedTime.setVisibility(responded ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the stored response holds the value: one value is stored as it was sent, several
     * joined by ", ". A value may itself hold spaces and commas.
     */
    private static boolean isAnswer(String response, String value, boolean multiple)
    {
        return response != null && (multiple ? (", " + response + ", ").contains(", " + value + ", ") : response.equals(value));
    }

    private void respond(Context context, RadioGroup options, Button button)
    {
        ArrayList<Object> selected = new ArrayList<Object>();
        for (int i = 0; i < options.getChildCount(); i++)
        {
            CompoundButton option = (CompoundButton) options.getChildAt(i);
            if (option.isChecked())
            {
                selected.add(option.getTag());
            }
        }

        // A choice form needs an answer; an acknowledge form has no options.
        if (options.getChildCount() > 0 && selected.isEmpty())
        {
            Toast.makeText(context, R.string.structured_message_item_choose, Toast.LENGTH_SHORT).show();
            return;
        }

        // A null read-back means the response was not stored, so the inputs stay usable.
        if (_message.respondToMessage(selected.toArray()) != null)
        {
            for (int i = 0; i < options.getChildCount(); i++)
            {
                options.getChildAt(i).setEnabled(false);
            }
            button.setEnabled(false);
            TextView respondedTime = (TextView) _itemView.findViewById(R.id.Structured_Message_Responded_Time);
            respondedTime.setText(R.string.structured_message_item_responded);
            respondedTime.setVisibility(View.VISIBLE);
        }
    }
}
