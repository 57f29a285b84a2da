/*
 * The stand-in school server's API for homework lists, details and reports (see SchoolServer).
 */
package school;

class WorkEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
