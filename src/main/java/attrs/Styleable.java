package attrs;

import com.melterex.crookcatches.R;

/** The attribute sets of the app's own preferences, as declared in res/values/attrs.xml. */
public class Styleable {

    /** 0 key, 1 default value, 2 show neutral button, 3 show widget, 4 type text. */
    public static final int[] ValueWidgetPreference = R.styleable.ValueWidgetPreference;

    /** 0 minimum ems of the value text, 1 max, 2 min, 3 entries. */
    public static final int[] SliderPreference = R.styleable.SliderPreference;
}
