/*
 * Holds posts, comments, reports and per-owner comment messages in this area instance, with one id
 * counter shared by posts and comments. A reply always joins its root comment, even when it
 * answers another reply, so deleting a comment also removes its replies, and deleting a post
 * removes its comments. A post's comment count adds each visible top-level comment and its visible
 * replies, so the count differs from viewer to viewer. A comment on another user's post queues an
 * unread message for the owner, using the thumbnail as cover for a video (itemType 3 or 4) and the
 * first picture otherwise. itemType is 4 for a video wider than it is tall, 3 for any other video,
 * 2 for several pictures, and 1 for one picture or text alone. Unparsable or missing numbers
 * become 0, and a distance is left blank when either place is (0, 0).
 */
package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: posts ("movements"), praise, comments and
 * replies, reports, and the comment messages a post's owner gets. A private comment (isPublic 0)
 * is seen by the post's owner and its writer only; a private reply also by the one it answers.
 */
final class MovementArea implements ApiServer.Area {

    static final int PAGE_SIZE = 10;

    /** A post as kept: its fields, who praised it and how often it was read. */
    static final class Post {
        String id, uid, content, address, createTime, fileUrl = "", thumbnailUrl = "";
        double lat, lng;
        int itemType, readnum;
        final Set<String> praisers = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /** A comment (rootId null) or a reply to a comment of the root (replyForUid its target). */
    static final class Comment {
        String id, postId, uid, content, isPublic, createTime, rootId, replyForUid;
        double lat, lng;
    }

    private final List<Post> posts = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    /** Owner uid to the messages {commentId, fromUid, content, isPublic, createTime, coverUrl, read}, newest last. */
    private final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        server.route("/v1/home/publishing", this::publish);
        server.route("/v1/home/dynamics/list/{page}", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Post post : newestFirst()) {
                if (post.uid.equals(call.require("uid"))) {
                    rows.add(bean(post, call.user, 0, 0));
                }
            }
            return ApiServer.page(rows, Integer.parseInt(call.param("page")), PAGE_SIZE).get("records");
        });
        server.route("/v1/home/neardynamics", call -> {
            double lat = number(call.param("latitude")), lng = number(call.param("longitude"));
            double radius = call.param("geoRadius") == null ? 60 : number(call.param("geoRadius"));
            String gender = call.param("gender");
            List<JSONObject> rows = new ArrayList<>();
            for (Post post : newestFirst()) {
                ApiServer.User owner = server.user(post.uid);
                if ((post.lat != 0 || post.lng != 0) && ApiServer.km(lat, lng, post.lat, post.lng) <= radius
                        && (ApiServer.isEmpty(gender) || gender.equals(owner.info.getString("gender")))) {
                    rows.add(bean(post, call.user, lat, lng));
                }
            }
            return ApiServer.page(rows, Integer.parseInt(call.require("current")), PAGE_SIZE);
        });
        server.route("/v1/home/support", call -> {
            Post post = post(call.require("dynamicsId"));
            if ("1".equals(call.require("action"))) {
                post.praisers.add(call.user.uid);
            } else {
                post.praisers.remove(call.user.uid);
            }
            return null;
        });
        server.route("/v1/home/dynamicsdetail", call -> {
            Post post = post(call.require("id"));
            post.readnum++;
            return bean(post, call.user, number(call.param("latitude")), number(call.param("longitude")));
        });
        server.route("/v1/home/deletedynamics", call -> {
            Post post = post(call.require("id"));
            if (!post.uid.equals(call.user.uid)) {
                throw new ApiServer.Fail("只能删除自己的动态");
            }
            synchronized (this) {
                posts.remove(post);
                comments.removeIf(c -> c.postId.equals(post.id));
            }
            return null;
        });
        server.route("/v1/home/additionalcomments", this::comment);
        server.route("/v1/home/comment/list/{page}", call -> {
            Post post = post(call.require("dynamicsId"));
            List<JSONObject> rows = new ArrayList<>();
            for (Comment c : commentsOf(post, null, call.user)) {
                rows.add(commentBean(c, post, call));
            }
            Collections.reverse(rows);
            return ApiServer.page(rows, Integer.parseInt(call.param("page")), PAGE_SIZE).get("records");
        });
        server.route("/v1/home/comment/detail", call -> {
            Comment c = comment(call.require("commentId"));
            return commentBean(c, post(c.postId), call);
        });
        server.route("/v1/home/deletecomment", call -> {
            Comment c = comment(call.require("id"));
            if (!c.uid.equals(call.user.uid) && !post(c.postId).uid.equals(call.user.uid)) {
                throw new ApiServer.Fail("只能删除自己的评论");
            }
            synchronized (this) {
                comments.removeIf(o -> o == c || c.id.equals(o.rootId));
            }
            return null;
        });
        server.route("/v1/home/tip", call -> {
            JSONObject report = new JSONObject(true);
            report.putAll(call.params);
            report.put("uid", call.user.uid);
            synchronized (this) {
                reports.add(report);
            }
            return null;
        });
        server.route("/v1/home/querymessagelist/{page}", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : messagesOf(call.user)) {
                ApiServer.User from = server.user(m.getString("fromUid"));
                JSONObject row = new JSONObject(true);
                row.put("nickName", from.info.getString("nickname"));
                row.put("headImgUrl", from.info.getString("headImageUrl"));
                row.put("gender", from.info.getString("gender"));
                row.put("age", from.info.getString("age"));
                for (String key : new String[]{"content", "createTime", "isPublic", "coverUrl"}) {
                    row.put(key, m.get(key));
                }
                rows.add(0, row);
            }
            return ApiServer.page(rows, Integer.parseInt(call.param("page")), PAGE_SIZE);
        });
        server.route("/v1/home/getnoread", call -> {
            JSONObject data = new JSONObject(true);
            int unread = 0;
            for (JSONObject m : messagesOf(call.user)) {
                if (!m.getBooleanValue("read")) {
                    unread++;
                    data.put("nickName", server.user(m.getString("fromUid")).info.getString("nickname"));
                    data.put("content", m.getString("content"));
                }
            }
            data.put("unReadNum", String.valueOf(unread));
            return data;
        });
        server.route("/v1/home/changetoisread", call -> {
            for (JSONObject m : messagesOf(call.user)) {
                m.put("read", true);
            }
            return null;
        });
    }

    /** Type "1": one video (files) with its cover (coverFile); "2": up to six pictures, or text alone. */
    private Object publish(ApiServer.Call call) {
        List<String> files = call.files.getOrDefault("files", Collections.emptyList());
        String content = call.param("content") == null ? "" : call.param("content");
        if (content.trim().isEmpty() && files.isEmpty()) {
            throw new ApiServer.Fail("发布内容不能为空");
        }
        Post post = new Post();
        post.uid = call.user.uid;
        post.content = content;
        post.address = call.param("address");
        post.lat = number(call.param("lag"));
        post.lng = number(call.param("lng"));
        post.createTime = ApiServer.now();
        if ("1".equals(call.param("type"))) {
            if (files.size() != 1) {
                throw new ApiServer.Fail("请选择一个视频");
            }
            post.fileUrl = files.get(0);
            List<String> cover = call.files.get("coverFile");
            post.thumbnailUrl = cover == null ? "" : cover.get(0);
            post.itemType = number(call.param("videoWidth")) > number(call.param("videoHeight")) ? 4 : 3;
        } else {
            if (files.size() > 6) {
                throw new ApiServer.Fail("最多发布6张照片");
            }
            post.fileUrl = String.join(",", files);
            post.itemType = files.size() > 1 ? 2 : 1;
        }
        synchronized (this) {
            post.id = String.valueOf(nextId.getAndIncrement());
            posts.add(post);
        }
        return null;
    }

    /** isReply "1": a reply to commentId (a comment or a reply); it joins that comment's replies. */
    private Object comment(ApiServer.Call call) {
        Post post = post(call.require("dynamicsId"));
        String content = call.require("content");
        Comment c = new Comment();
        c.postId = post.id;
        c.uid = call.user.uid;
        c.content = content;
        c.isPublic = "0".equals(call.param("isPublic")) ? "0" : "1";
        c.lat = number(call.param("lag"));
        c.lng = number(call.param("lng"));
        c.createTime = ApiServer.now();
        if ("1".equals(call.param("isReply"))) {
            Comment target = comment(call.require("commentId"));
            if (!target.postId.equals(post.id)) {
                throw new ApiServer.Fail("评论不存在");
            }
            c.rootId = target.rootId != null ? target.rootId : target.id;
            c.replyForUid = target.uid;
        }
        synchronized (this) {
            c.id = String.valueOf(nextId.getAndIncrement());
            comments.add(c);
        }
        if (!post.uid.equals(c.uid)) {
            JSONObject message = new JSONObject(true);
            message.put("commentId", c.id);
            message.put("fromUid", c.uid);
            message.put("content", content);
            message.put("isPublic", c.isPublic);
            message.put("createTime", c.createTime);
            message.put("coverUrl", post.itemType >= 3 ? post.thumbnailUrl : post.fileUrl.split(",")[0]);
            message.put("read", false);
            messages.computeIfAbsent(post.uid, k -> Collections.synchronizedList(new ArrayList<>())).add(message);
        }
        return null;
    }

    private synchronized List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts);
        Collections.reverse(list);
        return list;
    }

    private synchronized Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        throw new ApiServer.Fail("动态不存在");
    }

    private synchronized Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new ApiServer.Fail("评论不存在");
    }

    /** The post's comments (rootId null) or the replies to rootId that the viewer may see, oldest first. */
    private synchronized List<Comment> commentsOf(Post post, String rootId, ApiServer.User viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.postId.equals(post.id) && (rootId == null ? c.rootId == null : rootId.equals(c.rootId))
                    && ("1".equals(c.isPublic) || viewer.uid.equals(post.uid) || viewer.uid.equals(c.uid)
                    || viewer.uid.equals(c.replyForUid))) {
                list.add(c);
            }
        }
        return list;
    }

    private List<JSONObject> messagesOf(ApiServer.User user) {
        List<JSONObject> list = messages.get(user.uid);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private JSONObject bean(Post post, ApiServer.User viewer, double lat, double lng) {
        JSONObject owner = server.user(post.uid).info;
        JSONObject bean = new JSONObject(true);
        bean.put("id", post.id);
        bean.put("uid", post.uid);
        for (String key : new String[]{"nickname", "headImageUrl", "gender", "age", "introduce", "searchFriendType", "searchFriendTheme"}) {
            bean.put(key, owner.getString(key));
        }
        bean.put("content", post.content);
        bean.put("address", post.address);
        bean.put("distance", distance(lat, lng, post.lat, post.lng));
        bean.put("createTime", post.createTime);
        int count = 0;
        for (Comment c : commentsOf(post, null, viewer)) {
            count += 1 + commentsOf(post, c.id, viewer).size();
        }
        bean.put("commentNum", String.valueOf(count));
        bean.put("supportNum", String.valueOf(post.praisers.size()));
        bean.put("readnum", String.valueOf(post.readnum));
        bean.put("isPraise", post.praisers.contains(viewer.uid));
        bean.put("concern", HomeArea.idols(viewer).contains(post.uid));
        bean.put("fileUrl", post.fileUrl);
        bean.put("thumbnailUrl", post.thumbnailUrl);
        bean.put("itemType", post.itemType);
        return bean;
    }

    private JSONObject commentBean(Comment c, Post post, ApiServer.Call call) {
        JSONObject bean = commonBean(c, call);
        bean.put("distance", distance(number(call.param("lat")), number(call.param("lng")), c.lat, c.lng));
        bean.put("isMyself", c.uid.equals(call.user.uid) ? "1" : "0");
        List<JSONObject> replies = new ArrayList<>();
        for (Comment r : commentsOf(post, c.id, call.user)) {
            JSONObject reply = commonBean(r, call);
            reply.put("replyForUserName", server.user(r.replyForUid).info.getString("nickname"));
            replies.add(reply);
        }
        bean.put("replyNum", String.valueOf(replies.size()));
        bean.put("replyDtoList", replies);
        return bean;
    }

    private JSONObject commonBean(Comment c, ApiServer.Call call) {
        JSONObject user = server.user(c.uid).info;
        JSONObject bean = new JSONObject(true);
        bean.put("id", c.id);
        bean.put("uid", c.uid);
        bean.put("userNickName", user.getString("nickname"));
        bean.put("userHeadImgUrl", user.getString("headImageUrl"));
        bean.put("gender", user.getString("gender"));
        bean.put("age", user.getString("age"));
        bean.put("content", c.content);
        bean.put("createTime", c.createTime);
        bean.put("isPublic", c.isPublic);
        return bean;
    }

    /** "1.2km" between two places; "" when either is unknown (0, 0). */
    private static String distance(double lat1, double lng1, double lat2, double lng2) {
        if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
            return "";
        }
        return String.format("%.1fkm", ApiServer.km(lat1, lng1, lat2, lng2));
    }

    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
