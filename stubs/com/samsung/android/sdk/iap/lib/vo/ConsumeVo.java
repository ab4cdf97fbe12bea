// Stand-in for the Samsung IAP SDK, which no registry serves: a store that answers unpaid.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
}
