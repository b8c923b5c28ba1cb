/*
 * Builds a header whose constructor calls internBytes on the given Interner eighteen times, one
 * after another, each time with a new zero-length array. The object stores no fields, so its only
 * effect is those calls.
 */
package galriren;

final class galrirenHeader {
    // ==============================================//
    // Parsing the fields that follow the identity //
    // ==============================================//

    galrirenHeader(
            Interner m) {
        // Each call passes a distinct array object, even though every one is empty.
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
        m.internBytes(new byte[]{});
    }
}
