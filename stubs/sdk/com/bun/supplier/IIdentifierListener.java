/* Stand-in for the MIIT MSA device-id SDK (com.bun.supplier.IIdentifierListener): told whether
 * the device supports the identifier service and, if it answered, its supplier. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
