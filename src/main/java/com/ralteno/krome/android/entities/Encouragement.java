/*
 * Data holder pairing an action code with a number of credits; each ActionCode carries an explicit
 * int val besides its ordinal.
 */
package com.ralteno.krome.android.entities;

public class Encouragement {

    public enum ActionCode {Generic_Action_1(0), Facebook(1), Twitter(2), Generic_Action_2(3);
        /**
         * Here each val equals its constant's ordinal, 0 to 3.
         */
        public int val;

        ActionCode(int val) {
            this.val = val;
        }
    }

    private ActionCode actionCode;
    private int credits;

    public ActionCode getActionCode() {
        return actionCode;
    }

    public void setActionCode(ActionCode actionCode) {
        this.actionCode = actionCode;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
