/*
 * The stand-in school server's API for English practice content, recordings, picture books, videos and dubbing (see SchoolServer).
 */
package school;

class PracticeEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
