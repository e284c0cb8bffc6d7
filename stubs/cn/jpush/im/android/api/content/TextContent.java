// Stand-in for the IM SDK's text message body; toJson() gives {"text":...}.
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {
    private final String text;

    public TextContent(String text) { this.text = text; }
    public String getText() { return text; }

    @Override
    public String toJson() {
        return "{\"text\":" + jsonString(text) + "}";
    }
}
