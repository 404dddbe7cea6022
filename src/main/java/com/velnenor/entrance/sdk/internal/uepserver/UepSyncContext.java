/*
 * A sync context that adds nothing to AbstractSyncContext except its serialization version.
 */
package com.velnenor.entrance.sdk.internal.uepserver;

import com.velnenor.entrance.sdk.internal.net.AbstractSyncContext;

public class UepSyncContext extends AbstractSyncContext {

  private static final long serialVersionUID = 1L;
}
