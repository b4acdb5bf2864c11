package com.htc.android.htcsetupwizard.receiver;

/*package*/ class SimHotswapPlaceholder {
}
