// Stand-in for the app-log SDK's ID bind result.
package com.bytedance.applog.oneid;

public class IDBindResult {}
