/*
 * Contract for rendering one element type: createView inflates the view, then bindView fills it
 * from an element.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MessageElementProvider {
    View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup);

    void bindView(MessageElement messageElement, ConversationDelegate delegate);
}
