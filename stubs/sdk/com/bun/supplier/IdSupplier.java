/* Stand-in for the MIIT MSA device-id SDK (com.bun.supplier.IdSupplier): gives the OAID, VAID and
 * AAID the phone's identifier service reports. */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
