/*
 * The stand-in school server's API for the home feed and the push messages (see SchoolServer).
 */
package school;

class HomeEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
