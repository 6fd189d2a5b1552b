// Stand-in for KJFrame's bitmap loader: StartPage only creates one.
package org.kymjs.kjframe;

public class KJBitmap {

    public KJBitmap() {
    }
}
