/*
 * Places a barrier line at the outermost edge of a group of widgets, on the side chosen by
 * barrierType (left, right, top or bottom), shifted by margin, for the constraint solver.
 * applyToSolver first calls resolveBarrier, which computes the position directly once every
 * counted widget has a final value on that axis. Otherwise it adds solver relations between the
 * barrier edge and each widget's matching anchor. When allowsGoneWidgets is false, every loop
 * skips widgets whose allowedInBarrier() is false, and the resolved flag carries the direct result
 * from resolveBarrier into applyToSolver.
 */
package constraint.widgets;

import java.util.HashMap;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.SolverVariable;

/**
 * A barrier is a construct that uses multiple widgets to
 * determine a position on the screen
 */
public class Barrier extends Helper {

    /**
     * When false, members whose allowedInBarrier() returns false are left out of every loop below.
     */
    private boolean allowsGoneWidgets = true;
    // 0 = left, 1 = right, 2 = top, 3 = bottom
    private int barrierType = 0;

    // The distance between the barrier position and the widgets
    private int margin = 0;

    /**
     * Set by resolveBarrier on success and cleared by applyToSolver once it has used the result,
     * so each solver pass resolves again.
     */
    boolean resolved = false;

    @Override
    public void applyToSolver(LinearSystem system, boolean optimize) {
        // The order matches barrierType (0 left, 1 right, 2 top, 3 bottom), so
        // anchors[barrierType] is the side the barrier sits on.
        anchors[0] = this.left;
        anchors[2] = this.top;
        anchors[1] = this.right;
        anchors[3] = this.bottom;
        for (int i = 0; i < anchors.length; i++) {
            anchors[i].solverVariable = system.createObjectVariable(anchors[i]);
        }
        // A type outside 0–3 still gets anchor variables but adds no relations.
        if (barrierType < 0 || barrierType >= 4) {
            return;
        }
        SolverVariable x1 = anchors[barrierType].solverVariable;

        if (!resolved) {
            resolveBarrier();
        }

        // Pins both edges of the barrier on its axis to the resolved x (left or right types) or y
        // (top or bottom types), then clears the flag.
        if (resolved) {
            resolved = false;
            if (barrierType == 0 || barrierType == 1) {
                system.addEquality(left.solverVariable, x);
                system.addEquality(right.solverVariable, x);
            } else if (barrierType == 2 || barrierType == 3) {
                system.addEquality(top.solverVariable, y);
                system.addEquality(bottom.solverVariable, y);
            }
        } else {
            // Looks for any counted member that stretches (MATCH_CONSTRAINT) along the barrier's
            // axis with both opposite anchors connected; the first match ends the scan.
            boolean barrierConnection = false;
            for (int i = 0; i < widgetCount; i++) {
                ConstraintWidget widget = widgets[i];
                if (!allowsGoneWidgets && !widget.allowedInBarrier()) {
                    continue;
                }
                if (
                        (barrierType == 0 || barrierType == 1)
                                && widget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && (widget.left.target != null && widget.right.target != null)) {
                    barrierConnection = true;
                    break;
                } else if (
                        (barrierType == 2 || barrierType == 3)
                                && widget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && (widget.top.target != null && widget.bottom.target != null)) {
                    barrierConnection = true;
                    break;
                }
            }
            // Shows whether anything is anchored to this barrier's edges, for each axis.
            boolean targetHorizontal = left.hasDependents() || right.hasDependents();
            boolean targetVertical = top.hasDependents() || bottom.hasDependents();

            // Pick which connection to use for sizing
            int connectionStrength = 5;
            boolean useRelaxedRelation = false;
            // A stretching member gives strength 4. Otherwise the strength is 5 when something
            // depends on the barrier along its axis, and 4 when nothing does.
            if (barrierConnection) {
                connectionStrength = 4;
                useRelaxedRelation = false;
            } else {
                if ((barrierType == 0 || barrierType == 1) && targetHorizontal
                ||  (barrierType == 2 || barrierType == 3) && targetVertical) {
                    useRelaxedRelation = true;
                    connectionStrength = 5;
                } else {
                    useRelaxedRelation = false;
                    connectionStrength = 4;
                }
            }
            for (int i = 0; i < widgetCount; i++) {
                ConstraintWidget widget = widgets[i];
                if (!allowsGoneWidgets && !widget.allowedInBarrier()) {
                    continue;
                }
                // Gives each member's anchor on the barrier's side its own solver variable.
                SolverVariable target = system.createObjectVariable(widget.anchors[barrierType]);
                widget.anchors[barrierType].solverVariable = target;
                int margin = 0;
                // A member's anchor margin is counted only when that anchor points at this
                // barrier.
                if (widget.anchors[barrierType].target != null
                        && widget.anchors[barrierType].target.owner == this) {
                    margin = widget.anchors[barrierType].margin;
                }

                // Left and top types add a lower barrier with offset this.margin minus the member
                // margin; for example, 2 − 4 gives −2. Right and bottom types add a greater
                // barrier with the two margins summed; for example, 0 + 8 gives 8.
                if (barrierType == 0 || barrierType == 2) {
                    system.addLowerBarrier(x1, target, -margin + this.margin, barrierConnection);
                } else {
                    system.addGreaterBarrier(x1, target, margin + this.margin, barrierConnection);
                }

                // Adds an equality at the chosen strength between the barrier and each member,
                // alongside its bound.
                system.addEquality(x1, target, margin + this.margin,
                        connectionStrength);
            }
            // For each type, the barrier's far edge is tied to its own edge at zero offset with
            // strength 8, which collapses its width or height. Its edge is then related to the
            // parent's two edges with strengths 4 and 0.
            if (barrierType == 0) {
                system.addEquality(right.solverVariable, left.solverVariable, 0, 8);
                system.addEquality(left.solverVariable, parent.right.solverVariable, 0, 4);
                system.addEquality(left.solverVariable, parent.left.solverVariable, 0, 0);
            } else if (barrierType == 1) {
                system.addEquality(left.solverVariable, right.solverVariable, 0, 8);
                system.addEquality(left.solverVariable, parent.left.solverVariable, 0, 4);
                system.addEquality(left.solverVariable, parent.right.solverVariable, 0, 0);
            } else if (barrierType == 2) {
                system.addEquality(bottom.solverVariable, top.solverVariable, 0, 8);
                system.addEquality(top.solverVariable, parent.bottom.solverVariable, 0, 4);
                system.addEquality(top.solverVariable, parent.top.solverVariable, 0, 0);
            } else if (barrierType == 3) {
                system.addEquality(top.solverVariable, bottom.solverVariable, 0, 8);
                system.addEquality(top.solverVariable, parent.top.solverVariable, 0, 4);
                system.addEquality(top.solverVariable, parent.bottom.solverVariable, 0, 0);
            }
        }
    }

    /**
     * A barrier always counts as a member of another barrier, even when gone widgets are excluded.
     */
    @Override
    public boolean allowedInBarrier() {
        return true;
    }

    /**
     * Reports the same flag on both axes, although only one axis is set by resolveBarrier.
     */
    @Override
    public boolean isResolvedHorizontally() {
        return resolved;
    }

    /**
     * Copy the parameters of the given {@link Barrier} into this one
     *
     * @param src               the original Barrier
     * @param map               reference of the destination ConstraintWidget
     */
    @Override
    public void copy(ConstraintWidget src, HashMap<ConstraintWidget, ConstraintWidget> map) {
        // src must be a Barrier, or the cast throws ClassCastException; the base fields are copied
        // first, then the barrier type, the gone-widget option and the margin.
        super.copy(src, map);
        Barrier srcBarrier = (Barrier) src;
        barrierType = srcBarrier.barrierType;
        allowsGoneWidgets = srcBarrier.allowsGoneWidgets;
        margin = srcBarrier.margin;
    }

    @Override
    public boolean isResolvedVertically() {
        return resolved;
    }

    /**
     * Resolve the position of the barrier
     *
     * @return true if the position has been resolved
     */
    public boolean resolveBarrier() {
        // Every counted member must already be resolved on the barrier's axis; the first
        // unresolved member stops the check.
        boolean allSolved = true;
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (!allowsGoneWidgets && !widget.allowedInBarrier()) {
                continue;
            }
            if (barrierType == 0 || barrierType == 1) {
                if (!widget.isResolvedHorizontally()) {
                    allSolved = false;
                    break;
                }
            } else if (barrierType == 2 || barrierType == 3) {
                if (!widget.isResolvedVertically()) {
                    allSolved = false;
                    break;
                }
            }
        }
        // Needs at least one member. If every member is filtered out, position stays 0 and the
        // barrier lands at margin.
        if (allSolved && widgetCount > 0) {
            int position = 0;
            boolean firstPass = false;
            for (int i = 0; i < widgetCount; i++) {
                ConstraintWidget widget = widgets[i];
                if (!allowsGoneWidgets && !widget.allowedInBarrier()) {
                    continue;
                }
                // The first counted member seeds position, so min and max are never compared
                // against the starting 0.
                if (!firstPass) {
                    if (barrierType == 0) {
                        position = widget.getAnchor(ConstraintAnchor.Type.LEFT).getFinalValue();
                    } else if (barrierType == 1) {
                        position = widget.getAnchor(ConstraintAnchor.Type.RIGHT).getFinalValue();
                    } else if (barrierType == 2) {
                        position = widget.getAnchor(ConstraintAnchor.Type.TOP).getFinalValue();
                    } else if (barrierType == 3) {
                        position = widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getFinalValue();
                    }
                    firstPass = true;
                }
                // Keeps the outermost edge; for example, a left barrier over left values 40, 12
                // and 25 takes 12, and a margin of 4 puts it at 16.
                if (barrierType == 0) {
                    position = Math.min(position, widget.getAnchor(ConstraintAnchor.Type.LEFT).getFinalValue());
                } else if (barrierType == 1) {
                    position = Math.max(position, widget.getAnchor(ConstraintAnchor.Type.RIGHT).getFinalValue());
                } else if (barrierType == 2) {
                    position = Math.min(position, widget.getAnchor(ConstraintAnchor.Type.TOP).getFinalValue());
                } else if (barrierType == 3) {
                    position = Math.max(position, widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getFinalValue());
                }
            }
            position = position + margin;
            if (barrierType == 0
                    || barrierType == 1) {
                // Both ends on the axis get the same value, so the barrier resolves to a
                // zero-width or zero-height line.
                setFinalHorizontal(position, position);
            } else {
                setFinalVertical(position, position);
            }
            resolved = true;
            return true;
        }
        return false;
    }

    public boolean getAllowsGoneWidgets() {
        return allowsGoneWidgets;
    }

    public int getBarrierType() {
        return barrierType;
    }

    /**
     * Return the margin
     *
     * @return the margin
     */
    public int getMargin() {
        return margin;
    }

    /**
     * Return the orientation of the barrier: 0 for left and right barriers, 1 for top and
     * bottom barriers, -1 for any other type.
     *
     * @return the orientation
     */
    public int getOrientation() {
        // Uses the same axis numbering as setInBarrier in propagateGone: 0 horizontal, 1 vertical.
        if (barrierType == 2 || barrierType == 3) {
            return 1;
        } else if (barrierType == 0 || barrierType == 1) {
            return 0;
        }
        return -1;
    }

    /**
     * Marks each counted member as being in a barrier on axis 0 (left or right types) or axis 1
     * (top or bottom types); a type outside 0–3 marks nothing.
     */
    protected void propagateGone() {
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (!allowsGoneWidgets && !widget.allowedInBarrier()) {
                continue;
            }

            if (barrierType == 0
                    || barrierType == 1) {
                widget.setInBarrier(0, true);
            } else if (barrierType == 2
                    || barrierType == 3) {
                widget.setInBarrier(1, true);
            }
        }
    }


    /**
     * Lists every member's debug name, ignoring the gone filter; for example, "[Barrier] b1 {a,
     * b}".
     */
    public String toString() {
        String sb = "[Barrier] " + getDebugName() + " {";
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];

            if (i > 0) {
                sb = sb + ", ";
            }
            sb = sb + "" + widget.getDebugName();
        }
        sb += "}";
        return sb;
    }

    /**
     * Set the options define if the barrier should consider that the gone widgets ARE taken into
     * account to define its position (when true), or that it is not (when false).
     */
    public void setAllowsGoneWidgets(boolean allowsGoneWidgets) {
        this.allowsGoneWidgets = allowsGoneWidgets;
    }

    /**
     * Sets the type of barrier
     *
     * @param type one of left (0), right (1), top (2) and bottom (3) types
     */
    public void setBarrierType(int type) {
        // The value is not range-checked; a value outside 0–3 makes applyToSolver return early and
        // gives getOrientation −1.
        barrierType = type;
    }

    /**
     * Set the margin
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }
}
