// Stand-in for the yedaxia RichEditor (not served by any registry): a scrolling column of text
// blocks and images that reads and writes simple HTML (<p>, <br>, text, <img src>).
package io.github.yedaxia.richeditor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextEditor extends ScrollView {
    private static final Pattern IMG = Pattern.compile(
            "<img[^>]*?src\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

    private final LinearLayout container;
    private IImageLoader imageLoader;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.addView(newTextBlock(""));
    }

    public void setImageLoader(IImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Replaces the blocks: each <img> becomes an image, the text between them a text block. */
    public void setHtmlContent(String html) {
        container.removeAllViews();
        if (html == null) html = "";
        Matcher matcher = IMG.matcher(html);
        int start = 0;
        while (matcher.find()) {
            addTextIfAny(html.substring(start, matcher.start()));
            container.addView(newImageBlock(Uri.parse(decode(matcher.group(1)))));
            start = matcher.end();
        }
        addTextIfAny(html.substring(start));
        if (!(lastBlock() instanceof EditText)) container.addView(newTextBlock(""));
    }

    /** Writes each text line as a <p> and each image as an <img>. */
    public String getHtmlContent() {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View block = container.getChildAt(i);
            if (block instanceof EditText) {
                String text = ((EditText) block).getText().toString();
                if (text.trim().isEmpty()) continue;
                for (String line : text.split("\n")) {
                    html.append("<p>").append(TextUtils.htmlEncode(line)).append("</p>");
                }
            } else if (block instanceof ImageBlock) {
                String src = ((ImageBlock) block).uri.toString();
                html.append("<img src=\"").append(TextUtils.htmlEncode(src)).append("\"/>");
            }
        }
        return html.toString();
    }

    /** Inserts the image after the focused block (or at the end), followed by a text block. */
    public void insertImage(Uri uri) {
        int index = container.indexOfChild(container.getFocusedChild());
        if (index < 0) index = container.getChildCount() - 1;
        container.addView(newImageBlock(uri), index + 1);
        View next = container.getChildAt(index + 2);
        if (!(next instanceof EditText)) {
            EditText text = newTextBlock("");
            container.addView(text, index + 2);
            text.requestFocus();
        }
    }

    private void addTextIfAny(String htmlPart) {
        String text = decode(htmlPart.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "")).trim();
        if (!text.isEmpty()) container.addView(newTextBlock(text));
    }

    /** Undoes TextUtils.htmlEncode, plus &nbsp;. */
    private static String decode(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    private View lastBlock() {
        int count = container.getChildCount();
        return count == 0 ? null : container.getChildAt(count - 1);
    }

    private EditText newTextBlock(String text) {
        EditText editText = new EditText(getContext());
        editText.setBackground(null);
        editText.setText(text);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    private ImageView newImageBlock(Uri uri) {
        ImageView imageView = new ImageBlock(getContext(), uri);
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (imageLoader != null) imageLoader.loadIntoImageView(imageView, uri);
        return imageView;
    }

    /** An image block remembers its Uri itself, since image loaders may use the view's tag. */
    private static class ImageBlock extends ImageView {
        final Uri uri;

        ImageBlock(Context context, Uri uri) {
            super(context);
            this.uri = uri;
        }
    }
}
