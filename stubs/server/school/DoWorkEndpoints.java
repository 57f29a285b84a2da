/*
 * The stand-in school server's API for doing a written homework: questions, answers, uploads, bookmarks, error reports, help files (see SchoolServer).
 */
package school;

class DoWorkEndpoints {

    static void register(SchoolServer server) throws Exception {
    }
}
