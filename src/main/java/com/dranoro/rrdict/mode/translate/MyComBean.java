package com.dranoro.rrdict.mode.translate;

import com.dranoro.rrdict.mode.ResultBean;

/**
 * Reply to trans/my_com; only its code is read (401 = not signed in). Cached in
 * Constants.myComBean once it succeeds.
 */
public class MyComBean extends ResultBean {
}
