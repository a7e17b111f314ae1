-- Stand-in for the app's chat server: the configuration of Debian's prosody, the real XMPP server that
-- the tests and the start command run on a loopback port (stubserver.ChatServer starts it). It serves
-- the host the app names, chat.messaging.example, with TLS required, keeps every chat message in its
-- archive (mod_mam, SQLite), keeps messages for users who are away (mod_offline), and loads
-- mod_share.lua beside this file for what the app expects beyond plain XMPP.
local dir = assert(os.getenv("SHARE_CHAT_DIR"), "SHARE_CHAT_DIR: the run directory")
local here = assert(os.getenv("SHARE_CHAT_CONF"), "SHARE_CHAT_CONF: the folder of this file")

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
plugin_paths = { here }
log = { info = dir .. "/prosody.log" }
certificates = dir

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("SHARE_CHAT_PORT")) }
c2s_require_encryption = true
allow_registration = false
authentication = "internal_hashed"
storage = "sql"
sql = { driver = "SQLite3", database = dir .. "/prosody.sqlite" }
default_archive_policy = true
archive_expires_after = "never"

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "smacks", "mam", "offline", "posix", "share" }
modules_disabled = { "s2s" }

VirtualHost "chat.messaging.example"
    ssl = { certificate = dir .. "/chat.crt", key = dir .. "/chat.key" }
