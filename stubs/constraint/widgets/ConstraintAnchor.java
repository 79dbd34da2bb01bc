// Stand-in for ConstraintLayout's ConstraintAnchor (its served androidx.constraintlayout.solver.widgets one keeps these fields
// under other names and its solver variable package-private).
package constraint.widgets;

import androidx.constraintlayout.solver.SolverVariable;

public class ConstraintAnchor {
    public enum Type { LEFT, TOP, RIGHT, BOTTOM }

    public final ConstraintWidget owner;
    public ConstraintAnchor target;
    public int margin;
    public SolverVariable solverVariable;
    int finalValue;

    ConstraintAnchor(ConstraintWidget owner) {
        this.owner = owner;
    }

    public boolean hasDependents() {
        return false;
    }

    public int getFinalValue() {
        return finalValue;
    }
}
