-- Prosody config of the XMPP stand-in for local runs and tests of the app's chat (not shipped).
-- Plain c2s on 127.0.0.1:5222, no TLS, plain auth, data under /tmp; start with start.sh.
local dir = "/tmp/stub-prosody"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = "/etc/prosody/certs"

VirtualHost "localhost"
