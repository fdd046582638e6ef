/*
 * Same contract as app.messages.MessageView, with no members added, under the messages package.
 */
package messages;

public interface MessageView extends app.messages.MessageView {
}
