// Backend stand-in: a chat message between two members.
package standin;

class Message {
    int id;
    int from;
    int to;
    String text;
    String dateSent;
    /** "" while unread */
    String dateRead = "";
    /** set when the sender (deleteFrom) or the recipient (deleteTo) deleted the conversation */
    boolean deleteFrom;
    boolean deleteTo;
}
