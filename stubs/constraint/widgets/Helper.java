// Stand-in for ConstraintLayout's HelperWidget (its served androidx.constraintlayout.solver.widgets one names these fields
// mWidgets and mWidgetsCount).
package constraint.widgets;

public class Helper extends ConstraintWidget {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount;
}
