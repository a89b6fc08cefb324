/*
 * Stores a row's terms, each a variable id with a float coefficient, in three parallel arrays
 * whose slots are linked into a list in ascending id order through nextIndices. An insert first
 * picks a slot: the next unused one, a freed one, or a new one after the arrays double. It then
 * splices that slot in after the last smaller id. A removal unlinks the slot, marks it with id -1
 * and unregisters the owning row from the variable; system.mIndexedVariables turns stored ids back
 * into SolverVariable objects. substitute and substituteFromRows fold other rows' terms in through
 * removeVariable and updateCoefficient, restarting their walk after each change. Every traversal
 * starts at headIndex and stops at a -1 link or after size steps.
 */
package android.support.constraint.solver;

import java.util.Arrays;

/**
 * Sorted linked list of variables and their coefficients, stored in arrays.
 */
public class ArrayLinkedRow {

    /**
     * Number of elements in the linked list
     */
    int size = 0;

    /**
     * Capacity of the row arrays.
     */
    private int capacity = 8;

    private SolverVariable lastVariable = null;

    /**
     * Parallel arrays indexed by slot: a slot holds one variable's id and coefficient, nextIndices
     * gives the slot holding the next larger id or -1 at the end, and an id of -1 marks a freed
     * slot.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] coefficients = new float[capacity];

    /**
     * headIndex is the slot of the smallest id, -1 when the row is empty. While full is false,
     * tailIndex is the highest slot handed out so far, so tailIndex + 1 is the next unused one;
     * once full, removals point it at the slot they freed.
     */
    private int headIndex = -1;
    private int tailIndex = -1;

    /**
     * Whether the arrays have been filled once
     */
    private boolean full = false;

    /**
     * Owning row, passed to removeClientEquation whenever a variable leaves this list.
     */
    private final ArrayRow row;

    /**
     * Source of SolverVariable objects: its mIndexedVariables array is indexed by the ids stored
     * in variableIds.
     */
    private final Cache system;

    /**
     * Basic container of a row
     *
     * @param row   parent row
     * @param system cache of the solver variables
     */
    ArrayLinkedRow(ArrayRow row, Cache system) {
        this.row = row;
        this.system = system;
    }

    /**
     * Sets, rather than adds to, the coefficient of v: an existing entry is overwritten, a value
     * of 0 removes v through removeVariable, and a new id is spliced in at its sorted position.
     */
    public final void add(SolverVariable v, float value) {
        if (value == 0) {
            removeVariable(v);
            return;
        }
        // Empty list: the term goes into slot 0 as the only node.
        if (headIndex == -1) {
            headIndex = 0;
            coefficients[headIndex] = value;
            variableIds[headIndex] = v.id;
            nextIndices[headIndex] = -1;
            size++;
            if (!full) {
                tailIndex++;
            }
            return;
        }
        int current = headIndex;
        int previous = -1;
        // Walk in id order; previous ends on the last node whose id is below v.id, which is the
        // node a new entry must follow.
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            if (variableIds[idx] == v.id) {
                coefficients[idx] = value;
                return;
            }
            if (variableIds[idx] < v.id) {
                previous = idx;
            }
            current = nextIndices[idx];
        }
        // Choose a slot. When not full, take the next unused one. When full, take the slot last
        // freed if it is still empty, or else the array length, which sends the choice on to the
        // scan or the growth below.
        int availableIdx = tailIndex + 1;
        if (full) {
            if (variableIds[tailIndex] == -1) {
                availableIdx = tailIndex;
            } else {
                availableIdx = variableIds.length;
            }
        }

        // The end of the arrays is reached but fewer live entries than slots exist, so the first
        // slot whose id is -1 is reused.
        if (availableIdx >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    availableIdx = i;
                    break;
                }
            }
        }

        // No free slot: capacity doubles, existing slots keep their indices, and the first new
        // slot is used. For example, with 8 slots all live, the 9th id lands in slot 8 of 16, and
        // tailIndex becomes 8 after the increment below.
        if (availableIdx >= variableIds.length) {
            availableIdx = variableIds.length;
            capacity *= 2;
            full = false;
            tailIndex = availableIdx - 1;
            coefficients = Arrays.copyOf(coefficients, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[availableIdx] = v.id;
        coefficients[availableIdx] = value;

        // Splice after previous, or become the new head when no smaller id exists. For example,
        // with ids 2, 5, 9, inserting 7 links it after 5's slot and points it at 9's slot.
        if (previous != -1) {
            nextIndices[availableIdx] = nextIndices[previous];
            nextIndices[previous] = availableIdx;
        } else {
            nextIndices[availableIdx] = headIndex;
            headIndex = availableIdx;
        }
        size++;
        if (!full) {
            tailIndex++;
        }
        // Once every slot holds a live entry, the list is marked full and tailIndex is parked at
        // the last slot, so later inserts rely on freed slots or growth.
        if (size >= variableIds.length) {
            full = true;
            tailIndex = variableIds.length - 1;
        }
    }

    /**
     * Update coefficient
     *
     * @param v     variable node
     * @param value amount added to the coefficient of the variable
     */
    public final void updateCoefficient(SolverVariable v, float value) {
        // A zero change leaves the row untouched; unlike add, it never removes a present variable.
        if (value == 0) {
            return;
        }
        if (headIndex == -1) {
            headIndex = 0;
            coefficients[headIndex] = value;
            variableIds[headIndex] = v.id;
            nextIndices[headIndex] = -1;
            size++;
            if (!full) {
                tailIndex++;
            }
            return;
        }
        int current = headIndex;
        int previous = -1;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            // Existing entry: the value is added to its coefficient. If the sum is exactly 0 (say
            // 2.5 and then -2.5), the node is unlinked, this row is unregistered from v and the
            // slot is freed. previous is the true predecessor here because ids are sorted.
            if (variableIds[idx] == v.id) {
                coefficients[idx] += value;
                if (coefficients[idx] == 0) {
                    if (idx == headIndex) {
                        headIndex = nextIndices[idx];
                    } else {
                        nextIndices[previous] = nextIndices[idx];
                    }
                    system.mIndexedVariables[v.id].removeClientEquation(row);
                    variableIds[idx] = -1;
                    if (full) {
                        tailIndex = idx;
                    }
                    size--;
                }
                return;
            }
            if (variableIds[idx] < v.id) {
                previous = idx;
            }
            current = nextIndices[idx];
        }

        // A new variable gets a slot and a position the same way as in add, starting at value.
        int availableIdx = tailIndex + 1;
        if (full) {
            if (variableIds[tailIndex] == -1) {
                availableIdx = tailIndex;
            } else {
                availableIdx = variableIds.length;
            }
        }

        if (availableIdx >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    availableIdx = i;
                    break;
                }
            }
        }

        if (availableIdx >= variableIds.length) {
            availableIdx = variableIds.length;
            capacity *= 2;
            full = false;
            tailIndex = availableIdx - 1;
            coefficients = Arrays.copyOf(coefficients, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[availableIdx] = v.id;
        coefficients[availableIdx] = value;

        if (previous != -1) {
            nextIndices[availableIdx] = nextIndices[previous];
            nextIndices[previous] = availableIdx;
        } else {
            nextIndices[availableIdx] = headIndex;
            headIndex = availableIdx;
        }
        size++;
        if (!full) {
            tailIndex++;
        }
        if (tailIndex >= variableIds.length) {
            full = true;
            tailIndex = variableIds.length - 1;
        }
    }

    /**
     * Remove a particular variable
     *
     * @param v target variable
     * @return coefficient of the variable
     */
    public final float removeVariable(SolverVariable v) {
        // lastVariable is cleared when it is v, whether or not v is present in the list.
        if (lastVariable == v) {
            lastVariable = null;
        }
        if (headIndex == -1) {
            return 0;
        }
        // Returns the stored coefficient of the removed entry, or 0 when the list is empty or v is
        // absent.
        int current = headIndex;
        int previous = -1;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            if (variableIds[idx] == v.id) {
                if (idx == headIndex) {
                    headIndex = nextIndices[idx];
                } else {
                    nextIndices[previous] = nextIndices[idx];
                }
                // The row is unregistered from v and the slot is marked free, but the coefficient
                // stays in the slot so it can still be returned.
                system.mIndexedVariables[v.id].removeClientEquation(row);
                size--;
                variableIds[idx] = -1;
                // When full, the freed slot becomes tailIndex so the next insert takes it
                // directly.
                if (full) {
                    tailIndex = idx;
                }
                return coefficients[idx];
            }
            previous = current;
            current = nextIndices[idx];
        }
        return 0;
    }

    /**
     * Reset the entire linked table
     */
    public final void clear() {
        // Only head, tail, full and size are reset; the array contents stay, and the next insert
        // restarts at slot 0.
        headIndex = -1;
        tailIndex = -1;
        full = false;
        size = 0;
    }

    /**
     * Check whether the row has specified variable
     *
     * @param v target var
     * @return if the variable exists
     */
    final boolean hasVariable(SolverVariable v) {
        if (headIndex == -1) {
            return false;
        }
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            if (variableIds[idx] == v.id) {
                return true;
            }
            current = nextIndices[idx];
        }
        return false;
    }

    /**
     * Negate all coefficients
     */
    void negate() {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int index = current;
            // Flips signs in place over live entries only; freed slots are not visited.
            coefficients[index] *= -1;
            current = nextIndices[index];
        }
    }

    /**
     * Divide all coefficients
     *
     * @param value divisor
     */
    void divide(float value) {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int index = current;
            // Float division: a value of 0 gives infinite or NaN coefficients rather than an
            // exception.
            coefficients[index] /= value;
            current = nextIndices[index];
        }
    }

    /**
     * Register the given row with every variable of this row
     *
     * @param row target row
     */
    void addRowReferences(ArrayRow row) {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int index = current;
            // Registers the given row, which need not be this list's owner, as a client of every
            // variable present.
            system.mIndexedVariables[variableIds[index]].addClientEquation(row);
            current = nextIndices[index];
        }
    }

    /**
     * Pick a pivot variable, preferring unrestricted variables
     *
     * @return chosen variable, or null
     */
    SolverVariable pickPivot() {
        int current = headIndex;
        SolverVariable restrictedCandidate = null;
        SolverVariable unrestrictedCandidate = null;

        for (int i = 0; current != -1 && i < size; i++) {
            int index = current;
            // Before choosing, coefficients strictly between -0.001 and 0.001 are written back as
            // 0, so an entry of -0.0005 is cleared and skipped.
            float candidateValue = coefficients[index];
            if (candidateValue < 0) {
                if (candidateValue > -0.001F) {
                    coefficients[index] = 0;
                    candidateValue = 0;
                }
            } else {
                if (candidateValue < 0.001F) {
                    coefficients[index] = 0;
                    candidateValue = 0;
                }
            }
            if (candidateValue != 0) {
                SolverVariable candidate = system.mIndexedVariables[variableIds[index]];
                // An unrestricted variable with a negative coefficient is returned at once;
                // otherwise the first unrestricted one with a positive coefficient wins. Only when
                // neither exists is the restricted variable with a negative coefficient and the
                // lowest strength returned, with ties going to the smaller id; the result is null
                // if nothing qualifies.
                if (candidate.mType == SolverVariable.Type.UNRESTRICTED) {
                    if (candidateValue < 0) {
                        return candidate;
                    }
                    if (unrestrictedCandidate == null) {
                        unrestrictedCandidate = candidate;
                    }
                } else {
                    if (candidateValue < 0) {
                        if (restrictedCandidate == null || candidate.strength < restrictedCandidate.strength) {
                            restrictedCandidate = candidate;
                        }
                    }
                }
            }
            current = nextIndices[index];
        }
        if (unrestrictedCandidate != null) {
            return unrestrictedCandidate;
        }
        return restrictedCandidate;
    }

    /**
     * Substitute the Linear equation
     *
     * @param row        target linear equation
     * @param definition another linear equation
     */
    void substitute(ArrayRow row, ArrayRow definition) {
        // Replaces the entry for definition.variable with definition's terms scaled by its
        // coefficient. With a coefficient of 2, a term 4·y in definition adds 8 to y here, and a
        // constant of 3 adds 6 to row.constantValue. The walk restarts from headIndex after each
        // replacement because the removal and inserts relink the list.
        int current = headIndex;
        outer:
        while (true) {
            for (int j = 0; current != -1 && j < size; j++) {
                int index = current;
                if (variableIds[index] == definition.variable.id) {
                    float coefficient = coefficients[index];
                    removeVariable(definition.variable);

                    ArrayLinkedVariables rowVariables = definition.variables;
                    for (int i = 0; i < rowVariables.currentSize; i++) {
                        updateCoefficient(rowVariables.getVariable(i), rowVariables.getVariableValue(i) * coefficient);
                    }

                    row.constantValue += definition.constantValue * coefficient;

                    definition.variable.removeClientEquation(row);

                    current = headIndex;
                    continue outer;

                }
                current = nextIndices[index];
            }
            break;
        }
    }

    /**
     * Substitute data from the rows
     *
     * @param row        target linear equation
     * @param definition rows indexed by the variables' definition ids
     */
    void substituteFromRows(ArrayRow row, ArrayRow[] definition) {
        // Each variable whose definitionId is not -1 is replaced by the row at that index in
        // definition, and the walk repeats from the head until no such variable remains.
        int current = headIndex;
        outer:
        while (true) {
            for (int j = 0; current != -1 && j < size; j++) {
                int index = current;
                SolverVariable v = system.mIndexedVariables[variableIds[index]];
                if (v.definitionId != -1) {
                    float coefficient = coefficients[index];
                    removeVariable(v);
                    ArrayRow newRow = definition[v.definitionId];
                    // A simple definition contributes only its constant; its terms are not merged
                    // in.
                    if (!newRow.isSimpleDefinition) {
                        ArrayLinkedVariables rowVariables = newRow.variables;
                        for (int i = 0; i < rowVariables.currentSize; i++) {
                            updateCoefficient(rowVariables.getVariable(i), rowVariables.getVariableValue(i) * coefficient);
                        }
                    }
                    row.constantValue += newRow.constantValue * coefficient;
                    newRow.variable.removeClientEquation(row);
                    current = headIndex;
                    continue outer;
                }
                current = nextIndices[index];
            }
            break;
        }
    }

    /**
     * The position is counted in id order, not by slot; a lookup walks up to index nodes and
     * returns null past the end.
     */
    final SolverVariable variableAt(int index) {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            if (i == index) {
                return system.mIndexedVariables[variableIds[idx]];
            }
            current = nextIndices[idx];
        }
        return null;
    }

    /**
     * Same positional walk as variableAt, but returns 0 past the end.
     */
    final float coefficientAt(int index) {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            if (i == index) {
                return coefficients[idx];
            }
            current = nextIndices[idx];
        }
        return 0;
    }

    /**
     * An absent variable reads as 0, the same as a zero coefficient.
     */
    public final float getCoefficient(SolverVariable v) {
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int index = current;
            if (variableIds[index] == v.id) {
                return coefficients[index];
            }
            current = nextIndices[index];
        }
        return 0;
    }

    @Override
    public String toString() {
        // Builds " -> coefficient : variable" for each entry in id order; an empty row gives an
        // empty string.
        String result = "";
        int current = headIndex;
        for (int i = 0; current != -1 && i < size; i++) {
            int idx = current;
            result += " -> ";
            result += coefficients[idx] + " : ";
            result += system.mIndexedVariables[variableIds[idx]];
            current = nextIndices[idx];
        }
        return result;
    }
}
