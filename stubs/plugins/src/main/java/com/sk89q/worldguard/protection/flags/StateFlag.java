// Stand-in for the WorldGuard API: an allow/deny region flag.
package com.sk89q.worldguard.protection.flags;

import java.util.Locale;

/**
 * Where regions disagree at the same priority, DENY wins.
 */
public class StateFlag extends Flag<StateFlag.State> {

    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    /** ALLOW when built with a true default, else null (unset). */
    @Override
    public State getDefault() {
        return def ? State.ALLOW : null;
    }

    @Override
    public State unmarshal(Object stored) {
        if (stored instanceof Boolean bool) {
            return bool ? State.ALLOW : State.DENY;
        }
        if (stored == null) {
            return null;
        }
        return switch (stored.toString().trim().toLowerCase(Locale.ROOT)) {
            case "allow", "true", "yes", "on" -> State.ALLOW;
            case "deny", "false", "no", "off" -> State.DENY;
            default -> null;
        };
    }

    @Override
    public Object marshal(State value) {
        return value.name();
    }

    /** DENY if any is DENY, else ALLOW if any is ALLOW, else null. */
    public static State combine(State... states) {
        State result = null;
        for (State state : states) {
            if (state == State.DENY) {
                return State.DENY;
            }
            if (state == State.ALLOW) {
                result = State.ALLOW;
            }
        }
        return result;
    }

    public enum State {
        ALLOW,
        DENY
    }
}
