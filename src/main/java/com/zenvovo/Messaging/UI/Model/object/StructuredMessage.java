/*
 * Wraps a message that carries a form as markup in its "Form" attribute. prepareStructuredMessage
 * marks the message as answered when a response exists, then parses the form with parseXHTML to
 * fill the form class, the select's multiple attribute and parallel option label and value lists,
 * and picks the button text from the form class. respondToMessage stores an answer through a
 * context created for the message's UUID and returns the stored value.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.content.Context;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StructuredMessage extends OneMessage {

    /**
     * These fields are filled only by prepareStructuredMessage and parseXHTML and hold their
     * initial values until one of them runs.
     */
    private String _buttonLabel = "";
    private Boolean _isResponsed = false;
    /**
     * Index 0 holds the form's class attribute and index 1 the select's multiple attribute.
     */
    private String[] _structuredMessageType = {"", ""};
    /**
     * Option labels and values are parallel lists, added one per option element.
     */
    private ArrayList<String> _structuredMessageOptions = new ArrayList<String>();
    private ArrayList<String> _structuredMessageValues = new ArrayList<String>();
    public static final String STRUCTURED_MESSAGE_ONE_CHOICE = "cortext-acknowledge";
    public static final String STRUCTURED_MESSAGE_BINARY_CHOICE = "cortext-binary-choice";
    public static final String STRUCTURED_MESSAGE_MULTI_CHOICE = "cortext-multiple-choice";
	
	public StructuredMessage(PyItemId itemObject)
    {
        super(itemObject);
    }

	@Override
	public MessageTypes getMessageType() {
		return isUrgent() ? MessageTypes.MESSAGE_TYPE_STRUCTURED_URGENT : MessageTypes.MESSAGE_TYPE_STRUCTURED;
	}

	@Override
	public int getType() {
		return getMessageType().ordinal();
	}
	public String getFormClass(){
		// The raw attribute is cast to String, so a value of another type throws
		// ClassCastException.
		return (String) get("Form_Class", (Object) null);
	}
	public String getForm() {
		return (String) get("Form", (Object) null);
	}
    public String getFormResponse(){
        return (String) get("Form_Response", (Object) null);
    }
	public String getResponseStatus(){
		return (String) get("Response_Status", (Object) null);
	}
	public String getResponseTime(){
		return (String) get("Response_Timestamp_String", (Object) null);
	}
	public Object respondToMessage(Object... args){
        Object message = PYTHON_MESSAGING_APPLICATION.Create_Context("*", "Message", get("UUID"));
        // One argument is stored as itself and several as an array; for an acknowledge form the
        // arguments are ignored and "<acknowledged/>" is stored instead.
        Object response = args.length == 1 ? args[0] : args;
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(message, null, "Form_Response", STRUCTURED_MESSAGE_ONE_CHOICE.equals(getFormClass()) ? "<acknowledged/>" : response);
        return PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(message, null, "Form_Response");
    }
    public String getMessageText(){
        return getTextMsg();
    }
    public String getButtonLabel(){
        return _buttonLabel;
    }

    public Boolean getResponsed(){
        return _isResponsed;
    }

    public String[] getStructuredMessageType(){
        return _structuredMessageType;
    }

    public ArrayList<String> getStructuredMessageOptions(){
        return _structuredMessageOptions;
    }

    public ArrayList<String> getStructuredMessageValues(){
        return _structuredMessageValues;
    }

    public  void prepareStructuredMessage(Context ctx) throws XmlPullParserException, IOException {
        // _isResponsed is only ever set to true here, never reset.
        if(getFormResponse() != null)
            _isResponsed = true;

        if(getForm() != null){
            parseXHTML(getForm());

            // The acknowledge class gets the acknowledge label and any other class, including
            // null, gets the send label; without a Form the previous label stays.
            if(STRUCTURED_MESSAGE_ONE_CHOICE.equals(_structuredMessageType[0])){
                _buttonLabel = ctx.getResources().getString(R.string.structured_message_acknowledge);
            }else {
                _buttonLabel = ctx.getResources().getString(R.string.structured_message_send);
            }
        }

    }

	public void parseXHTML(String doc) throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace handling is off, so getAttributeValue with a null namespace matches plain
        // attribute names.
        factory.setNamespaceAware(false);
        XmlPullParser myParser =  factory.newPullParser();
        myParser.setInput(new StringReader(doc));
        // The lists are cleared so a repeated parse does not append duplicates;
        // _structuredMessageType is not reset.
        _structuredMessageOptions.clear();
        _structuredMessageValues.clear();

        int event = myParser.getEventType();
        // Holds the latest text event, which an option's end tag takes as its label: <option
        // value="y">Yes</option> adds "y" to the values and "Yes" to the options.
        String text = "";
        while (event != XmlPullParser.END_DOCUMENT) {
            String tag = myParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if("form".equals(tag))
                    {
                        // getAttributeValue returns null for a missing class, which then also
                        // gives the send label.
                        _structuredMessageType[0] = myParser.getAttributeValue(null, "class");
                    }

                    // The multiple attribute is read only when the select has at least two
                    // attributes; otherwise index 1 keeps its previous value.
                    if("select".equals(tag) && myParser.getAttributeCount() > 1)
                        _structuredMessageType[1] = myParser.getAttributeValue(null,"multiple");

                    if("option".equals(tag))
                    {
                        _structuredMessageValues.add(myParser.getAttributeValue(null, "value"));
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = myParser.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if("option".equals(tag))
                    {
                        _structuredMessageOptions.add(text);
                    }
                    break;
            }
            event = myParser.next();
        }
    }

    @Override
    public int getStatus() { return 0; }

    @Override
    public int setStatus(int value) { return 0; }
}
