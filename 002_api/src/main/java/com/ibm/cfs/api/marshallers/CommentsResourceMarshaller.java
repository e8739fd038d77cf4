/*
 * Serializes the comments of a collection as JSON. The output holds the collection URI and a
 * "comments" array with the user, date and text of each comment, in resource order. Any exception
 * is wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CommentResource;
import com.ibm.cfs.api.resources.CommentsResource;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CommentsResourceMarshaller implements Marshaller<CommentsResource> {

    @Override
    public String marshal(CommentsResource commentsResource) throws MarshallerException {
        JSONObject jsonComents = new JSONObject();
        
        try {
            jsonComents.put("uri", commentsResource.getUri());
            // The array is seeded empty, so no comments yields "comments": [].
            jsonComents.put("comments", new JSONArray());
            for (CommentResource creditResource : commentsResource.getResources()) {
                JSONObject jsonComment = new JSONObject();
                Comment comment = creditResource.getBaseObject();
                jsonComment.put("user", comment.getUsername());
                // The date is written as the number getTime returns, not as a formatted string; a
                // null date throws and lands in the catch.
                jsonComment.put("date", comment.getDate().getTime());
                jsonComment.put("comment", comment.getComment());
                
                jsonComents.append("comments", jsonComment);
            }
            return jsonComents.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
