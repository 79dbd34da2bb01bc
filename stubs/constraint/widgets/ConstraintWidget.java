// Stand-in for ConstraintLayout's ConstraintWidget (its served androidx.constraintlayout.solver.widgets one keeps these
// members under other names).
package constraint.widgets;

import java.util.HashMap;

import androidx.constraintlayout.solver.LinearSystem;

public class ConstraintWidget {
    public enum DimensionBehaviour { FIXED, MATCH_CONSTRAINT }

    public ConstraintAnchor left = new ConstraintAnchor(this);
    public ConstraintAnchor top = new ConstraintAnchor(this);
    public ConstraintAnchor right = new ConstraintAnchor(this);
    public ConstraintAnchor bottom = new ConstraintAnchor(this);
    /**
     * Holds nulls; the real widget fills it with its anchors.
     */
    public ConstraintAnchor[] anchors = new ConstraintAnchor[4];
    public ConstraintWidget parent;
    protected int x;
    protected int y;
    private boolean resolvedHorizontally;
    private boolean resolvedVertically;

    /**
     * Empty; the real widget adds its equations to the solver.
     */
    public void applyToSolver(LinearSystem system, boolean optimize) {
    }

    public boolean allowedInBarrier() {
        return true;
    }

    public boolean isResolvedHorizontally() {
        return resolvedHorizontally;
    }

    public boolean isResolvedVertically() {
        return resolvedVertically;
    }

    public void copy(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        x = src.x;
        y = src.y;
    }

    /**
     * Always FIXED; the real widget returns the behaviour set on it.
     */
    public DimensionBehaviour getHorizontalDimensionBehaviour() {
        return DimensionBehaviour.FIXED;
    }

    public DimensionBehaviour getVerticalDimensionBehaviour() {
        return DimensionBehaviour.FIXED;
    }

    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT:
                return left;
            case TOP:
                return top;
            case RIGHT:
                return right;
            default:
                return bottom;
        }
    }

    public void setFinalHorizontal(int start, int end) {
        x = start;
        left.finalValue = start;
        right.finalValue = end;
        resolvedHorizontally = true;
    }

    public void setFinalVertical(int start, int end) {
        y = start;
        top.finalValue = start;
        bottom.finalValue = end;
        resolvedVertically = true;
    }

    protected void setInBarrier(int orientation, boolean inBarrier) {
    }

    public String getDebugName() {
        return getClass().getSimpleName();
    }
}
