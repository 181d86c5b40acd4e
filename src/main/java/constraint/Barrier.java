package constraint;

import androidx.constraintlayout.core.ArrayRow;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.SolverVariable;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.HelperWidget;

public final class Barrier extends HelperWidget {

    public int mBarrierType = 0;

    public boolean mAllowsGoneWidget = true;

    public int mMargin = 0;

    @Override
    public final boolean allowedInBarrier() {
        return true;
    }

    @Override
    public final void addToSolver(LinearSystem system, boolean optimize) {
        // Index order matters because mBarrierType picks from this array and from each widget's mListAnchors: 0
        // and 1 are the left/right pair, 2 and 3 the top/bottom pair.
        ConstraintAnchor[] anchors = this.mListAnchors;
        anchors[0] = this.mLeft;
        anchors[2] = this.mTop;
        anchors[1] = this.mRight;
        anchors[3] = this.mBottom;

        // Every anchor gets its solver variable first, because the rows below read
        // getSolverVariable().
        for (ConstraintAnchor value : anchors) {
            system.createObjectVariable(value);
        }

        int barrierType = this.mBarrierType;
        // A mBarrierType outside 0 to 3 leaves only those variables and adds no constraints.
        if (barrierType >= 0 && barrierType < 4) {
            ConstraintAnchor anchor = this.mListAnchors[barrierType];

            // Looks for a widget stretched along the barrier's axis with both of its sides connected.
            boolean matchConstraintFound = false;
            for (int j = 0; j < this.mWidgetsCount; ++j) {
                ConstraintWidget widget = this.mWidgets[j];
                // With mAllowsGoneWidget false, only widgets whose allowedInBarrier() returns true take part, here and in the
                // loop below.
                if (this.mAllowsGoneWidget || widget.allowedInBarrier()) {
                    ConstraintWidget.DimensionBehaviour horizontalBehaviour = widget.mListDimensionBehaviors[0];
                    ConstraintWidget.DimensionBehaviour verticalBehaviour = widget.mListDimensionBehaviors[1];
                    if (this.mBarrierType == 0 || this.mBarrierType == 1) {
                        if (horizontalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && widget.mLeft.mTarget != null && widget.mRight.mTarget != null) {
                            matchConstraintFound = true;
                            break;
                        }
                    } else if (this.mBarrierType == 2 || this.mBarrierType == 3) {
                        if (verticalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && widget.mTop.mTarget != null && widget.mBottom.mTarget != null) {
                            matchConstraintFound = true;
                            break;
                        }
                    }
                }
            }

            boolean hasHorizontalDependents = this.mLeft.hasCenteredDependents() || this.mRight.hasCenteredDependents();
            boolean hasVerticalDependents = this.mTop.hasCenteredDependents() || this.mBottom.hasCenteredDependents();
            boolean pinned = false;
            // Pinning needs two things: no stretched widget was found, and an own anchor on the
            // barrier's axis reports hasCenteredDependents(). Pinning raises the strength below from 4 to 5.
            if (!matchConstraintFound) {
                if (this.mBarrierType == 0 && hasHorizontalDependents) {
                    pinned = true;
                } else if (this.mBarrierType == 2 && hasVerticalDependents) {
                    pinned = true;
                } else if (this.mBarrierType == 1 && hasHorizontalDependents) {
                    pinned = true;
                } else if (this.mBarrierType == 3 && hasVerticalDependents) {
                    pinned = true;
                }
            }
            int pinnedStrength = pinned ? 5 : 4;

            for (int index = 0; index < this.mWidgetsCount; ++index) {
                ConstraintWidget widget = this.mWidgets[index];
                if (this.mAllowsGoneWidget || widget.allowedInBarrier()) {
                    SolverVariable variable = system.createObjectVariable(widget.mListAnchors[this.mBarrierType]);
                    ConstraintAnchor widgetAnchor = widget.mListAnchors[this.mBarrierType];
                    int anchorMargin;
                    // The margin counts only when the widget's anchor links back to this barrier;
                    // otherwise it is 0.
                    if (widgetAnchor.mTarget != null && widgetAnchor.mTarget.mOwner == this) {
                        anchorMargin = widgetAnchor.mMargin + 0;
                    } else {
                        anchorMargin = 0;
                    }
                    // Directions 0 and 2 subtract the margin from mMargin, while 1 and 3 add it. For
                    // example, mMargin = 8 and margin = 3 give 5 against 11.
                    if (this.mBarrierType == 0 || this.mBarrierType == 2) {
                        ArrayRow constraint = system.createRow();
                        SolverVariable barreMin = anchor.getSolverVariable();
                        int anchorMarginMin = mMargin - anchorMargin;
                        SolverVariable slackConstraint = system.createSlackVariable();
                        slackConstraint.strength = 0;
                        constraint.createRowLowerThan(barreMin, variable, slackConstraint, anchorMarginMin);
                        system.addConstraint(constraint);
                    } else {
                        ArrayRow constraint = system.createRow();
                        SolverVariable barreMin = anchor.getSolverVariable();
                        int anchorMarginMin = anchorMargin + mMargin;
                        SolverVariable slackConstraint = system.createSlackVariable();
                        slackConstraint.strength = 0;
                        constraint.createRowGreaterThan(barreMin, variable, slackConstraint, anchorMarginMin);
                        system.addConstraint(constraint);
                    }
                    // This call uses margin + mMargin in every direction, even where the row above used
                    // mMargin - margin.
                    system.addEquality(anchor.getSolverVariable(), variable, anchorMargin + mMargin, pinnedStrength);
                }
            }

            // Each block ties left and right (top and bottom for 2 and 3) at strength 8, then ties
            // left (or top) to the parent's two anchors on that axis at 4 and 0. The order of the
            // parent's anchors flips between the two directions of an axis.
            if (this.mBarrierType == 0) {
                SolverVariable source_ = this.mRight.getSolverVariable();
                SolverVariable barrier_ = this.mLeft.getSolverVariable();
                system.addEquality(source_, barrier_, 0, 8);
                barrier_ = this.mLeft.getSolverVariable();
                source_ = this.mParent.mRight.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 4);
                barrier_ = this.mLeft.getSolverVariable();
                source_ = this.mParent.mLeft.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 0);
            } else if (this.mBarrierType == 1) {
                SolverVariable source_ = this.mLeft.getSolverVariable();
                SolverVariable barrier_ = this.mRight.getSolverVariable();
                system.addEquality(source_, barrier_, 0, 8);
                barrier_ = this.mLeft.getSolverVariable();
                source_ = this.mParent.mLeft.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 4);
                barrier_ = this.mLeft.getSolverVariable();
                source_ = this.mParent.mRight.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 0);
            } else if (this.mBarrierType == 2) {
                SolverVariable source_ = this.mBottom.getSolverVariable();
                SolverVariable barrier_ = this.mTop.getSolverVariable();
                system.addEquality(source_, barrier_, 0, 8);
                barrier_ = this.mTop.getSolverVariable();
                source_ = this.mParent.mBottom.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 4);
                barrier_ = this.mTop.getSolverVariable();
                source_ = this.mParent.mTop.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 0);
            } else if (this.mBarrierType == 3) {
                SolverVariable source_ = this.mTop.getSolverVariable();
                SolverVariable barrier_ = this.mBottom.getSolverVariable();
                system.addEquality(source_, barrier_, 0, 8);
                barrier_ = this.mTop.getSolverVariable();
                source_ = this.mParent.mTop.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 4);
                barrier_ = this.mTop.getSolverVariable();
                source_ = this.mParent.mBottom.getSolverVariable();
                system.addEquality(barrier_, source_, 0, 0);
            }

        }
    }

    @Override
    public final String toString() {
        // Lists the debug name of each of the mWidgetsCount widgets, comma separated; with none
        // the text ends in " {}".
        String txt = "[Barrier] "+getDebugName()+" {";
        for (int i = 0; i < this.mWidgetsCount; ++i) {
            ConstraintWidget widget = this.mWidgets[i];
            if (i > 0) {
                txt += ", ";
            }
            txt = new StringBuilder(txt).append(widget.getDebugName()).toString();
        }
        txt += "}";
        return txt;
    }
}
