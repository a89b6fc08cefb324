/*
 * A layout-solver widget for a guideline with a single anchor. The anchor sits a fixed offset from
 * the parent's start edge or end edge, or at a fraction of the way between them. Orientation 1
 * uses the LEFT anchor and the parent's left and right edges; 0 uses TOP with top and bottom.
 * addToSolver turns the chosen position into one solver row, and updateFromSolver reads the solved
 * anchor back to make the widget a zero-thick line spanning the parent.
 */
package unnamed;

import android.support.constraint.solver.LinearSystem;
import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;
import android.support.constraint.solver.widgets.Rectangle;
import android.support.constraint.solver.widgets.WidgetContainer;

import java.util.ArrayList;

public class Guideline extends ConstraintWidget {

    protected float percent = -1;
    protected int beginOffset = -1;
    protected int endOffset = -1;

    /**
     * The only anchor this widget exposes; setOrientation swaps it, and it is the only entry kept
     * in mAnchors.
     */
    private ConstraintAnchor anchor = super.getAnchor(ConstraintAnchor.Type.TOP);
    // 0: horizontal (top/bottom anchor), 1: vertical (left/right anchor)
    private int orientation = 0;
    private boolean inverted = false;

    private int reserved = 0;
    private Rectangle scratch = new Rectangle();
    private int margin = 8;

    public Guideline() {
        // The base widget's anchor list is replaced so that the solver sees only the guideline's
        // anchor.
        mAnchors.clear();
        mAnchors.add(anchor);
    }

    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        mAnchors.clear();
        if (this.orientation == 1) {
            this.anchor = super.getAnchor(ConstraintAnchor.Type.LEFT);
        } else {
            this.anchor = super.getAnchor(ConstraintAnchor.Type.TOP);
        }
        mAnchors.add(this.anchor);
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Only the anchor types that match the current orientation return the anchor; with
        // orientation 0, TOP or BOTTOM give it while LEFT or RIGHT give null.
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
    public ArrayList<ConstraintAnchor> getAnchors() {
        return mAnchors;
    }

    /**
     * Define where the Guideline is relative to its parent
     * Only applies if no absolute position has been set with setBeginOffset() or setEndOffset()
     */
    public void setPercent(float percent) {
        // The three position setters exclude each other. Each accepts only values above -1, sets
        // its own field and resets the other two to the -1 unset marker, so a negative argument is
        // ignored.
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
    public void addToSolver(LinearSystem solverSystem, int type) {
        WidgetContainer parent = (WidgetContainer) getParent();
        if (parent == null) {
            return;
        }
        ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
        if (orientation == 0) {
            left = parent.getAnchor(ConstraintAnchor.Type.TOP);
            right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
        }
        // Precedence is beginOffset, then endOffset, then percent, and with all three unset no row
        // is added. For a vertical guideline with endOffset 20, the anchor is set equal to the
        // parent's right anchor minus 20.
        if (beginOffset != -1) {
            solverSystem.addConstraint(LinearSystem.createRowEquals(solverSystem, solverSystem.createObjectVariable(anchor), solverSystem.createObjectVariable(left), beginOffset, false));
        } else if (endOffset != -1) {
            solverSystem.addConstraint(LinearSystem.createRowEquals(solverSystem, solverSystem.createObjectVariable(anchor), solverSystem.createObjectVariable(right), -endOffset, false));
        } else if (percent != -1) {
            solverSystem.addConstraint(LinearSystem.createRowDimensionPercent(solverSystem, solverSystem.createObjectVariable(anchor), solverSystem.createObjectVariable(left), solverSystem.createObjectVariable(right), percent, inverted));
        }
    }

    @Override
    public void updateFromSolver(LinearSystem system, int type) {
        ConstraintWidget parent = getParent();
        if (parent == null) {
            return;
        }
        // The solved value is the guideline's position on the axis across its orientation: x for a
        // vertical guideline and y for a horizontal one.
        int x1 = system.getObjectVariableValue(anchor);
        if (orientation == 1) {
            setX(x1);
            setY(0);
            setHeight(getParent().getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(x1);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }
}
