package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's TabLayout, under its shortened member names: a horizontally
 * scrolling row of tabs, each a custom view, one of them selected.
 */
public class TabLayout extends HorizontalScrollView {
    /** Selection listener: a selected, b unselected, c reselected. */
    public interface b {
        void a(e tab);

        void b(e tab);

        void c(e tab);
    }

    /** One tab. */
    public final class e {
        private View view;
        private int position = -1;

        public e a(int layoutRes) {
            view = LayoutInflater.from(getContext()).inflate(layoutRes, strip, false);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    e();
                }
            });
            return this;
        }

        public e d(int stringRes) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(stringRes);
            return this;
        }

        public e c(int drawableRes) {
            ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(drawableRes);
            return this;
        }

        public int c() {
            return position;
        }

        public void e() {
            select(this);
        }
    }

    private final LinearLayout strip;
    private final List<e> tabs = new ArrayList<>();
    private final List<b> listeners = new ArrayList<>();
    private e selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public e a() {
        return new e();
    }

    public void a(e tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view);
    }

    public e a(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void a(b listener) {
        listeners.add(listener);
    }

    public void b(b listener) {
        listeners.remove(listener);
    }

    private void select(e tab) {
        List<b> current = new ArrayList<>(listeners);
        if (tab == selected) {
            for (b listener : current) listener.c(tab);
            return;
        }
        e old = selected;
        selected = tab;
        if (old != null) {
            old.view.setSelected(false);
            for (b listener : current) listener.b(old);
        }
        tab.view.setSelected(true);
        for (b listener : current) listener.a(tab);
    }
}
