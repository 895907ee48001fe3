// Stand-in for the game's render-submit collector (class_11659): records every submit, by order bucket.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_11659 extends class_11785 {
    public class_11659() {
        super(new ArrayList<>(), 0);
    }

    /** order(bucket): a queue whose submits go into the given draw-order bucket */
    public class_11785 method_73529(int order) {
        return new class_11785(submissions, order);
    }

    /** Everything submitted so far, in submit order. */
    public List<Submission> submissions() {
        return Collections.unmodifiableList(submissions);
    }
}
