// Stand-in for the consent service's request parameters and their builder.
package d4;

public class d_2 {
    public static class a_2 {
        /** Sets whether the user is under the age of consent. */
        public a_2 b(boolean underAge) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
