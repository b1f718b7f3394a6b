// Part of the Facebook stand-in (see com.facebook.Session): the old client, which the game only
// declares.
package com.facebook.android;

public class Facebook {
}
