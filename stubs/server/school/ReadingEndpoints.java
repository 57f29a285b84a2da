/*
 * The stand-in school server's API for school blogs and recommended books (see SchoolServer).
 */
package school;

class ReadingEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
