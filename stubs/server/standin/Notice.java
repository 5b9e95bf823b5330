// Backend stand-in: a notification for a member (another member did something: objectId is what it concerns).
package standin;

class Notice {
    int id;
    int from;
    int objectId;
    String date;
}
