package constraint;

import androidx.fragment.app.o_2;

import u.ArrayRow;
import u.LinearSystem;
import u.SolverVariable;

public final class Barrier extends HelperWidget {

    public int g0 = 0;

    public boolean h0 = true;

    public int i0 = 0;

    @Override
    public final boolean b() {
        return true;
    }

    @Override
    public final void a(LinearSystem system) {
        // Index order matters because g0 picks from this array and from each widget's G: 0 and 1
        // are the y/A pair, 2 and 3 the z/B pair.
        ConstraintAnchor[] anchors = this.G;
        anchors[0] = this.y;
        anchors[2] = this.z;
        anchors[1] = this.A;
        anchors[3] = this.B;

        // Every anchor gets its solver variable first, because the rows below read anchor.g.
        for (ConstraintAnchor value : anchors) {
            value.g = system.j(value);
        }

        int i = this.g0;
        // A g0 outside 0 to 3 leaves only those variables and adds no constraints.
        if (i >= 0 && i < 4) {
            ConstraintAnchor anchor = this.G[i];

            // Looks for a widget stretched along the barrier's axis with both of its sides connected.
            boolean matchConstraintFound = false;
            for (int j = 0; j < this.f0; ++j) {
                ConstraintWidget widget = this.e0[j];
                // With h0 false, only widgets whose b() returns true take part, here and in the
                // loop below.
                if (this.h0 || widget.b()) {
                    ConstraintWidget.DimensionBehaviour dimensionBehaviour = widget.J[0];
                    ConstraintWidget.DimensionBehaviour dimensionBehaviour2 = widget.J[1];
                    if (this.g0 == 0 || this.g0 == 1) {
                        if (dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && widget.y.d != null && widget.A.d != null) {
                            matchConstraintFound = true;
                            break;
                        }
                    } else if (this.g0 == 2 || this.g0 == 3) {
                        if (dimensionBehaviour2 == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                                && widget.z.d != null && widget.B.d != null) {
                            matchConstraintFound = true;
                            break;
                        }
                    }
                }
            }

            boolean hasHorizontalDependents = this.y.c() || this.A.c();
            boolean hasVerticalDependents = this.z.c() || this.B.c();
            int pinned = 0;
            // Pinning needs two things: no stretched widget was found, and an own anchor on the
            // barrier's axis reports c(). Pinning raises the strength below from 4 to 5.
            if (!matchConstraintFound) {
                if (this.g0 == 0 && hasHorizontalDependents) {
                    pinned = 1;
                } else if (this.g0 == 2 && hasVerticalDependents) {
                    pinned = 1;
                } else if (this.g0 == 1 && hasHorizontalDependents) {
                    pinned = 1;
                } else if (this.g0 == 3 && hasVerticalDependents) {
                    pinned = 1;
                }
            }
            int pinnedStrength = pinned != 0 ? 5 : 4;

            for (int index = 0; index < this.f0; ++index) {
                ConstraintWidget widget = this.e0[index];
                if (this.h0 || widget.b()) {
                    SolverVariable variable = system.j(widget.G[this.g0]);
                    ConstraintAnchor widgetAnchor = widget.G[this.g0];
                    widgetAnchor.g = variable;
                    int anchorMargin;
                    // The margin counts only when the widget's anchor links back to this barrier;
                    // otherwise it is 0.
                    if (widgetAnchor.d != null && widgetAnchor.d.b == this) {
                        anchorMargin = widgetAnchor.e + 0;
                    } else {
                        anchorMargin = 0;
                    }
                    // Directions 0 and 2 subtract the margin from i0, while 1 and 3 add it. For
                    // example, i0 = 8 and margin = 3 give 5 against 11.
                    if (this.g0 == 0 || this.g0 == 2) {
                        ArrayRow constraint = system.k();
                        SolverVariable barreMin = anchor.g;
                        int anchorMarginMin = i0 - anchorMargin;
                        SolverVariable slackConstraint = system.l();
                        slackConstraint.d = 0;
                        constraint.d(barreMin, variable, slackConstraint, anchorMarginMin);
                        system.c(constraint);
                    } else {
                        ArrayRow constraint = system.k();
                        SolverVariable barreMin = anchor.g;
                        int anchorMarginMin = anchorMargin + i0;
                        SolverVariable slackConstraint = system.l();
                        slackConstraint.d = 0;
                        constraint.c(barreMin, variable, slackConstraint, anchorMarginMin);
                        system.c(constraint);
                    }
                    // This call uses margin + i0 in every direction, even where the row above used
                    // i0 - margin.
                    system.e(anchor.g, variable, anchorMargin + i0, pinnedStrength);
                }
            }

            // Each block ties y and A (z and B for 2 and 3) at strength 8, then ties y (or z) to
            // K's two anchors on that axis at 4 and 0. The order of K's anchors flips between the
            // two directions of an axis.
            if (this.g0 == 0) {
                SolverVariable source_ = this.A.g;
                SolverVariable barrier_ = this.y.g;
                system.e(source_, barrier_, 0, 8);
                barrier_ = this.y.g;
                source_ = this.K.A.g;
                system.e(barrier_, source_, 0, 4);
                barrier_ = this.y.g;
                source_ = this.K.y.g;
                system.e(barrier_, source_, 0, 0);
            } else if (this.g0 == 1) {
                SolverVariable source_ = this.y.g;
                SolverVariable barrier_ = this.A.g;
                system.e(source_, barrier_, 0, 8);
                barrier_ = this.y.g;
                source_ = this.K.y.g;
                system.e(barrier_, source_, 0, 4);
                barrier_ = this.y.g;
                source_ = this.K.A.g;
                system.e(barrier_, source_, 0, 0);
            } else if (this.g0 == 2) {
                SolverVariable source_ = this.B.g;
                SolverVariable barrier_ = this.z.g;
                system.e(source_, barrier_, 0, 8);
                barrier_ = this.z.g;
                source_ = this.K.B.g;
                system.e(barrier_, source_, 0, 4);
                barrier_ = this.z.g;
                source_ = this.K.z.g;
                system.e(barrier_, source_, 0, 0);
            } else if (this.g0 == 3) {
                SolverVariable source_ = this.z.g;
                SolverVariable barrier_ = this.B.g;
                system.e(source_, barrier_, 0, 8);
                barrier_ = this.z.g;
                source_ = this.K.z.g;
                system.e(barrier_, source_, 0, 4);
                barrier_ = this.z.g;
                source_ = this.K.B.g;
                system.e(barrier_, source_, 0, 0);
            }

        }
    }

    @Override
    public final String toString() {
        // Lists the Y of each of the f0 widgets, comma separated; with none the text ends in "
        // {}".
        String txt = "[Barrier] "+this.Y+" {";
        for (int i = 0; i < this.f0; ++i) {
            ConstraintWidget widget = this.e0[i];
            if (i > 0) {
                txt += ", ";
            }
            txt = o_2.e(txt).append(widget.Y).toString();
        }
        txt += "}";
        return txt;
    }
}
