package unnamed;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class Guideline extends ConstraintWidget {

    protected float percent = -1;
    protected int beginOffset = -1;
    protected int endOffset = -1;

    private ConstraintAnchor anchor = j;
    // 0: horizontal (top/bottom anchor), 1: vertical (left/right anchor)
    private int orientation = 0;
    private boolean inverted = false;

    private int reserved = 0;
    private ScratchBuffer scratch = new ScratchBuffer();
    private int margin = 8;

    public Guideline() {
        q.clear();
        q.add(anchor);
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        q.clear();
        if (this.orientation == 1) {
            this.anchor = i;
        } else {
            this.anchor = j;
        }
        q.add(this.anchor);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public ConstraintAnchor a(ConstraintAnchor.Type anchorType) {
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (orientation == 1) {
                    return anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (orientation == 0) {
                    return anchor;
                }
                break;
            default:
                return null;
        }
        return null;
    }

    @Override
    public ArrayList<ConstraintAnchor> y() {
        return q;
    }

    /**
     * Define where the Guideline is relative to its parent
     * Only applies if no absolute position has been set with setBeginOffset() or setEndOffset()
     */
    public void setPercent(float percent) {
        if (percent > -1) {
            this.percent = percent;
            beginOffset = -1;
            endOffset = -1;
        }
    }

    public void setBeginOffset(int offset) {
        if (offset > -1) {
            this.percent = -1;
            this.beginOffset = offset;
            this.endOffset = -1;
        }
    }

    public void setEndOffset(int offset) {
        if (offset > -1) {
            this.percent = -1;
            this.beginOffset = -1;
            this.endOffset = offset;
        }
    }

    public float getPercent() {
        return percent;
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public void a(SolverSystem solverSystem, int type) {
        WidgetContainer parent = (WidgetContainer) c();
        if (parent == null) {
            return;
        }
        ConstraintAnchor left = parent.a(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.a(ConstraintAnchor.Type.RIGHT);
        if (orientation == 0) {
            left = parent.a(ConstraintAnchor.Type.TOP);
            right = parent.a(ConstraintAnchor.Type.BOTTOM);
        }
        if (beginOffset != -1) {
            solverSystem.addConstraint(SolverSystem.createEqualityRow(solverSystem, solverSystem.getVariable(anchor), solverSystem.getVariable(left), beginOffset, false));
        } else if (endOffset != -1) {
            solverSystem.addConstraint(SolverSystem.createEqualityRow(solverSystem, solverSystem.getVariable(anchor), solverSystem.getVariable(right), -endOffset, false));
        } else if (percent != -1) {
            solverSystem.addConstraint(SolverSystem.createPercentRow(solverSystem, solverSystem.getVariable(anchor), solverSystem.getVariable(left), solverSystem.getVariable(right), percent, inverted));
        }
    }

    @Override
    public void b(SolverSystem system, int type) {
        ConstraintWidget parent = c();
        if (parent == null) {
            return;
        }
        int x1 = system.getVariableValue(anchor);
        if (orientation == 1) {
            b(x1);
            c(0);
            e(c().l());
            d(0);
        } else {
            b(0);
            c(x1);
            d(c().h());
            e(0);
        }
    }
}
