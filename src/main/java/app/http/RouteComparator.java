/*
 * Compares a planned route with a route state and returns an int code for the case found. An
 * absent or zero-hop state gives 1 or 2 depending on the plan's hop count. A single-hop plan gives
 * 0 or -1. A multi-hop plan is checked hop by hop and by its tunnelling, layering and security
 * flags, giving -1, 0, 3, 4 or 5.
 */
package app.http;

import auth.HttpComponent;

import checks.Args;

import constructors.DefaultConstructorMarker;

import core.Host;
import core.RouteDirector;

import routing.Route;
import routing.RouteState;

public class RouteComparator implements HttpComponent, RouteDirector {
    public RouteComparator(int i, DefaultConstructorMarker marker) {
    }

    public static int compareRoutes(Route plan, RouteState fact) {
        Args.notNull(plan, "Planned route");
        // A null state or one with no hops gives 2 for a multi-hop plan and 1 otherwise.
        if (fact != null && fact.getHopCount() >= 1) {
            Host factTarget = fact.targetHost;
            boolean factSecure = fact.secure;
            if (plan.getHopCount() > 1) {
                // A multi-hop plan needs a state with more than one hop, the same target host, and
                // no more hops than the plan; otherwise the result is -1.
                if (fact.getHopCount() > 1 && plan.getTargetHost().equals(factTarget)) {
                    int planHops = plan.getHopCount();
                    int factHops = fact.getHopCount();
                    if (planHops >= factHops) {
                        // Compares hop targets 0 through factHops-2, and any mismatch returns -1.
                        for (int hop = 0; hop < factHops - 1; ++hop) {
                            if (!plan.getHopTarget(hop).equals(fact.getHopTarget(hop))) {
                                return -1;
                            }
                        }

                        // When the plan is longer, e.g. 3 planned hops against 2 matching ones,
                        // the result is 4.
                        if (planHops > factHops) {
                            return 4;
                        }

                        // A state that is tunnelled or layered where the plan is not gives -1; the
                        // tunnel check comes before the layer check, so a plan that adds both
                        // gives 3.
                        if ((!fact.isTunnelled() || plan.isTunnelled()) && (!fact.isLayered() || plan.isLayered())) {
                            if (plan.isTunnelled() && !fact.isTunnelled()) {
                                return 3;
                            }

                            if (plan.isLayered() && !fact.isLayered()) {
                                return 5;
                            }

                            if (plan.isSecure() == factSecure) {
                                return 0;
                            }
                        }
                    }
                }

                return -1;
            } else {
                // A single-hop plan matches with 0 only when the target, the secure flag and any
                // planned local address all agree; a null planned local address accepts any.
                return fact.getHopCount() <= 1 && plan.getTargetHost().equals(factTarget) && plan.isSecure() == factSecure && (plan.getLocalAddress() == null || plan.getLocalAddress().equals(fact.localAddress)) ? 0 : -1;
            }
        } else {
            byte result;
            if (plan.getHopCount() > 1) {
                result = 2;
            } else {
                result = 1;
            }

            return result;
        }
    }
}
