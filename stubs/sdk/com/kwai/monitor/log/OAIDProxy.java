/* Stand-in for the Kuaishou Turbo SDK (com.kwai.monitor.log.OAIDProxy): the app supplies the
 * device OAID through this interface. */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
