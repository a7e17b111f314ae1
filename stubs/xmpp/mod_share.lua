-- Stand-in server module for the app's chat server (prosody, loaded by prosody.cfg.lua beside it):
-- what the app's sys_xmpp_service expects of its server beyond plain XMPP.
-- * A chat message carrying <sharemsg xmlns="urn:xmpp:data">JSON</sharemsg> gets in its JSON the id of
--   the room of its two users (room_id) and a new message id (message_id), before it is archived and
--   routed. The sender hears of a new room by a message holding share_create_chat_room with
--   <room_id> and <stanza_id>, and of a message kept for a user who is away by a message from
--   offlinemessagenotification@<host> with the same id and {"message_id": n} in its sharemsg.
-- * Read marks (<shareread xmlns="urn:xmpp:data">) are archived like messages, so that the archive
--   says what each user has read.
local st = require "util.stanza";
local json = require "util.json";
local jid_split = require "util.jid".split;

local store = module:open_store("share_rooms");
local xmlns_data = "urn:xmpp:data";

local function is_away(user)
	local bare = prosody.bare_sessions[user .. "@" .. module.host];
	if bare then
		for _, session in pairs(bare.sessions) do
			if session.presence then return false; end
		end
	end
	return true;
end

local function outgoing(event)
	local origin, stanza = event.origin, event.stanza;
	local ext = stanza:get_child("sharemsg", xmlns_data);
	local to_user, to_host = jid_split(stanza.attr.to);
	if not ext or stanza.attr.type ~= "chat" or not to_user or to_host ~= module.host then return; end
	local data = json.decode(ext:get_text() or "");
	if type(data) ~= "table" then return; end

	local from_user = origin.username;
	local pair = from_user < to_user and from_user .. " " .. to_user or to_user .. " " .. from_user;
	local counter = store:get("counter") or { room = 0, message = 0 };
	local room = store:get(pair);
	local created = room == nil;
	if created then
		counter.room = counter.room + 1;
		room = { id = counter.room };
		store:set(pair, room);
	end
	counter.message = counter.message + 1;
	store:set("counter", counter);

	data.room_id, data.message_id = room.id, counter.message;
	stanza:remove_children("sharemsg", xmlns_data);
	stanza:add_child(st.stanza("sharemsg", { xmlns = xmlns_data }):text(json.encode(data)));

	if created then
		module:send(st.message({ from = module.host, to = origin.full_jid, type = "chat" })
			:text_tag("body", "share_create_chat_room")
			:tag("sharechat", { xmlns = xmlns_data })
				:text_tag("room_id", tostring(room.id))
				:text_tag("stanza_id", stanza.attr.id or ""):up());
	end
	if is_away(to_user) then
		module:send(st.message({ from = "offlinemessagenotification@" .. module.host, to = origin.full_jid,
				id = stanza.attr.id, type = "chat" })
			:tag("sharemsg", { xmlns = xmlns_data }):text(json.encode({ message_id = counter.message })):up());
	end
end

module:hook("pre-message/bare", outgoing, 10);
module:hook("pre-message/full", outgoing, 10);

module:hook("archive-should-store", function (event)
	if event.stanza:get_child("shareread", xmlns_data) then return true; end
end, 0);
