// EVM provider class for the dApp browser: window.ethereum requests go to the Android interface "ethWeb3" (SofaHostWrapper).
(function () {
  'use strict';

  // Page method -> "name" understood by SofaHostWrapper.postMessage. Anything else is sent as "rpcCall".
  var NAMES = {
    eth_requestAccounts: 'requestAccounts',
    requestAccounts: 'requestAccounts',
    eth_accounts: 'requestAccounts',
    eth_signTypedData: 'signTypedMessage',
    eth_signTypedData_v1: 'signTypedMessage',
    eth_signTypedData_v3: 'signTypedMessage',
    eth_signTypedData_v4: 'signTypedMessage',
    personal_sign: 'signPersonalMessage',
    eth_sign: 'signMessage',
    eth_sendTransaction: 'signTransaction',
    personal_ecRecover: 'ecRecover',
    wallet_watchAsset: 'watchAsset',
    wallet_switchEthereumChain: 'switchEthereumChain',
    wallet_addEthereumChain: 'addEthereumChain',
    wallet_getPermissions: 'getPermissions',
    wallet_requestPermissions: 'requestPermissions'
  };

  function isAddress(value) {
    return typeof value === 'string' && /^0x[0-9a-fA-F]{40}$/.test(value);
  }

  function asObject(value) {
    return value && typeof value === 'object' && !Array.isArray(value) ? value : {};
  }

  function asText(value) {
    return typeof value === 'string' ? value : JSON.stringify(value);
  }

  // Keccak-256 (Keccak-f[1600], rate 136 bytes, the original Keccak padding 0x01, not SHA-3's 0x06) of hex text
  // without 0x; returns hex without 0x. Lanes are BigInt; the tables are made on first use.
  var RC = [], ROT = [];
  function keccak256(hex) {
    var B = BigInt, M = (B(1) << B(64)) - B(1), i, j, x, y;
    if (!RC.length) {
      // round constants from the LFSR x^8 + x^6 + x^5 + x^4 + 1; rotation offsets along (x, y) -> (y, 2x + 3y)
      var r = 1, t;
      ROT[0] = 0;
      for (i = 0, x = 1, y = 0; i < 24; i++) {
        var c = B(0);
        for (j = 0; j < 7; j++) {
          if (r & 1) c |= B(1) << B((1 << j) - 1);
          r <<= 1;
          if (r & 0x100) r ^= 0x171;
        }
        RC.push(c);
        ROT[x + 5 * y] = ((i + 1) * (i + 2) / 2) % 64;
        t = y; y = (2 * x + 3 * y) % 5; x = t;
      }
    }
    function rot(v, n) { return ((v << B(n)) | (v >> B(64 - n))) & M; }
    var bytes = [], s = [], b = [], C = [], D, off, lane;
    for (i = 0; i < hex.length; i += 2) bytes.push(parseInt(hex.substr(i, 2), 16));
    bytes.push(1);
    while (bytes.length % 136) bytes.push(0);
    bytes[bytes.length - 1] |= 0x80;
    for (i = 0; i < 25; i++) s[i] = B(0);
    for (off = 0; off < bytes.length; off += 136) {
      for (i = 0; i < 17; i++) {
        for (lane = B(0), j = 7; j >= 0; j--) lane = (lane << B(8)) | B(bytes[off + 8 * i + j]);
        s[i] ^= lane;
      }
      for (var n = 0; n < 24; n++) {
        for (x = 0; x < 5; x++) C[x] = s[x] ^ s[x + 5] ^ s[x + 10] ^ s[x + 15] ^ s[x + 20];
        for (x = 0; x < 5; x++) {
          D = C[(x + 4) % 5] ^ rot(C[(x + 1) % 5], 1);
          for (y = 0; y < 25; y += 5) s[x + y] ^= D;
        }
        for (x = 0; x < 5; x++) for (y = 0; y < 5; y++) b[y + 5 * ((2 * x + 3 * y) % 5)] = rot(s[x + 5 * y], ROT[x + 5 * y]);
        for (x = 0; x < 5; x++) for (y = 0; y < 25; y += 5) s[x + y] = b[x + y] ^ ((b[(x + 1) % 5 + y] ^ M) & b[(x + 2) % 5 + y]);
        s[0] ^= RC[n];
      }
    }
    for (hex = '', i = 0; i < 32; i++) hex += (256 + Number((s[i >> 3] >> B(8 * (i & 7))) & B(255))).toString(16).slice(1);
    return hex;
  }

  // EIP-712 (v3/v4): 0x-hex of keccak256(0x1901 ‖ hashStruct(EIP712Domain, domain) ‖ hashStruct(primaryType, message))
  function typedDataDigest(typed) {
    var types = typed.types || {};
    function utf8(text) {
      return Array.prototype.map.call(new TextEncoder().encode(String(text)), function (v) { return (256 + v).toString(16).slice(1); }).join('');
    }
    function hex(value) {
      var h = String(value).replace(/^0x/i, '');
      return h.length % 2 ? '0' + h : h;
    }
    // a 32-byte word; negative integers in two's complement
    function word(value) {
      return (BigInt(value) & ((BigInt(1) << BigInt(256)) - BigInt(1))).toString(16).padStart(64, '0');
    }
    // the struct types [type] references, directly or not, with itself first
    function deps(type, found) {
      type = type.replace(/\[.*$/, '');
      if (types[type] && found.indexOf(type) < 0) {
        found.push(type);
        types[type].forEach(function (field) { deps(field.type, found); });
      }
      return found;
    }
    function encodeType(type) {
      return [type].concat(deps(type, []).slice(1).sort()).map(function (t) {
        return t + '(' + types[t].map(function (field) { return field.type + ' ' + field.name; }).join(',') + ')';
      }).join('');
    }
    function encodeValue(type, value) {
      if (/\]$/.test(type)) {
        var item = type.slice(0, type.lastIndexOf('['));
        return keccak256(value.map(function (v) { return encodeValue(item, v); }).join(''));
      }
      if (types[type]) return hashStruct(type, value);
      if (type === 'string') return keccak256(utf8(value));
      if (type === 'bytes') return keccak256(hex(value));
      if (type === 'bool') return word(value === true || value === 'true' ? 1 : 0);
      if (/^bytes\d+$/.test(type)) return (hex(value) + Array(65).join('0')).slice(0, 64);
      return word(value); // uintN, intN, address
    }
    function hashStruct(type, value) {
      return keccak256(keccak256(utf8(encodeType(type))) + types[type].map(function (field) {
        return encodeValue(field.type, value[field.name]);
      }).join(''));
    }
    return '0x' + keccak256('1901' + hashStruct('EIP712Domain', typed.domain || {}) + hashStruct(typed.primaryType, typed.message || {}));
  }

  // "payload" must always be a JSON object, or the Android side answers with an error.
  function buildPayload(name, method, params, id) {
    var p = Array.isArray(params) ? params : [];
    switch (name) {
      case 'signTypedMessage': {
        // v3/v4: [address, typedData]; v1: [typedData, address]
        var data = asText(isAddress(p[0]) ? p[1] : p[0]);
        // "raw" is parsed as a JSON object (domain.chainId is checked); v1 arrays get "{}".
        var raw = '{}';
        try {
          var parsed = JSON.parse(data);
          if (parsed && typeof parsed === 'object' && !Array.isArray(parsed)) raw = data;
        } catch (e) { /* keep "{}" */ }
        // v3/v4: the app signs "data" as it is, so it gets the EIP-712 digest; v1 keeps the JSON text
        return { data: /_v[34]$/.test(method) ? typedDataDigest(JSON.parse(data)) : data, raw: raw };
      }
      case 'signPersonalMessage':
        // personal_sign is [data, address]; accept the swapped order too
        return { data: isAddress(p[0]) && !isAddress(p[1]) ? p[1] : p[0] };
      case 'signMessage':
        // eth_sign is [address, data]
        return { data: p[1] };
      case 'signTransaction':
        return asObject(p[0]);
      case 'ecRecover':
        // personal_ecRecover is [message, signature]
        return { message: p[0], signature: p[1] };
      case 'watchAsset':
        return asObject(Array.isArray(params) ? params[0] : params);
      case 'switchEthereumChain':
      case 'addEthereumChain':
      case 'requestPermissions':
        return asObject(p[0]);
      case 'rpcCall':
        // sent unchanged as the JSON-RPC body to the chain's RPC node
        return { jsonrpc: '2.0', id: id, method: method, params: params === undefined ? [] : params };
      default:
        return {};
    }
  }

  function dappInfo() {
    var icon = '';
    try {
      var link = document.querySelector('link[rel~="icon"]');
      icon = link ? link.href : location.origin + '/favicon.ico';
    } catch (e) { /* no document */ }
    return { origin: location.origin, icon: icon };
  }

  function EthWeb3Provider(config) {
    this.isEthWeb3 = true;
    this.selectedAddress = null;
    this.chainId = null;
    this.networkVersion = null;
    this.rpcUrl = '';
    this.nextId = 1;
    this.callbacks = {};
    this.listeners = {};
    this.setConfig(config || {});
  }

  var P = EthWeb3Provider.prototype;

  // config: { address, rpcUrl, chainId } (chainId decimal or 0x-hex)
  P.setConfig = function (config) {
    if (config.rpcUrl) this.rpcUrl = config.rpcUrl;
    if (config.chainId) this.setChainId(config.chainId);
    if (config.address) this.setAddress(config.address);
  };

  P.setChainId = function (chainId) {
    var n = Number(chainId);
    if (!n) return;
    var hex = '0x' + n.toString(16);
    if (hex === this.chainId) return;
    var hadChain = this.chainId !== null;
    this.chainId = hex;
    this.networkVersion = String(n);
    if (hadChain) this.emit('chainChanged', hex);
  };

  // Called by Android: window.ethereum.setAddress("0x...")
  P.setAddress = function (address) {
    var addr = address ? String(address) : null;
    if (addr === this.selectedAddress) return;
    this.selectedAddress = addr;
    this.emit('accountsChanged', addr ? [addr] : []);
  };

  // Called by Android: window.ethereum.sendResponse(id, result)
  P.sendResponse = function (id, result) {
    var cb = this.callbacks[id];
    if (!cb) return;
    delete this.callbacks[id];
    // Android acknowledges these with "1"; EIP-3326/3085 specify null.
    if (cb.method === 'wallet_switchEthereumChain' || cb.method === 'wallet_addEthereumChain') result = null;
    cb.resolve(result);
  };

  // Called by Android: window.ethereum.sendError(id, error) (error is a string or an object)
  P.sendError = function (id, error) {
    var cb = this.callbacks[id];
    if (!cb) return;
    delete this.callbacks[id];
    var message = typeof error === 'string' ? error : (error && error.message) || 'Request failed';
    var err = new Error(message);
    if (error && typeof error === 'object') {
      if (error.code !== undefined) err.code = error.code;
      if (error.data !== undefined) err.data = error.data;
    }
    cb.reject(err);
  };

  // EIP-1193
  P.request = function (args) {
    var self = this;
    if (!args || typeof args.method !== 'string') {
      return Promise.reject(new Error('request() needs { method, params }'));
    }
    var method = args.method;
    if (method === 'eth_chainId' && this.chainId) return Promise.resolve(this.chainId);
    if (method === 'net_version' && this.networkVersion) return Promise.resolve(this.networkVersion);

    var name = NAMES[method] || 'rpcCall';
    var id = this.nextId++;
    return new Promise(function (resolve, reject) {
      // built in here, so that typed data that can't be encoded rejects the request
      var message = {
        name: name,
        id: id,
        payload: buildPayload(name, method, args.params, id),
        dapp: dappInfo()
      };
      self.callbacks[id] = { method: method, resolve: resolve, reject: reject };
      try {
        window.ethWeb3.postMessage(JSON.stringify(message));
      } catch (e) {
        delete self.callbacks[id];
        reject(e);
      }
    });
  };

  // Legacy API
  P.enable = function () {
    return this.request({ method: 'eth_requestAccounts' });
  };

  P.sendAsync = function (payload, callback) {
    var self = this;
    function one(p) {
      return self.request(p).then(function (result) {
        return { jsonrpc: '2.0', id: p.id, result: result };
      });
    }
    var done = Array.isArray(payload) ? Promise.all(payload.map(one)) : one(payload);
    done.then(function (response) { callback(null, response); }, function (error) { callback(error, null); });
  };

  P.send = function (methodOrPayload, paramsOrCallback) {
    if (typeof methodOrPayload === 'string') {
      return this.request({ method: methodOrPayload, params: paramsOrCallback });
    }
    if (typeof paramsOrCallback === 'function') {
      return this.sendAsync(methodOrPayload, paramsOrCallback);
    }
    // synchronous form: only what is known locally
    var result;
    switch (methodOrPayload.method) {
      case 'eth_accounts': result = this.selectedAddress ? [this.selectedAddress] : []; break;
      case 'eth_coinbase': result = this.selectedAddress; break;
      case 'net_version': result = this.networkVersion; break;
      case 'eth_chainId': result = this.chainId; break;
      default: throw new Error('Synchronous ' + methodOrPayload.method + ' is not supported, use request()');
    }
    return { jsonrpc: '2.0', id: methodOrPayload.id, result: result };
  };

  P.isConnected = function () {
    return true;
  };

  // Events: accountsChanged, chainChanged
  P.on = function (event, listener) {
    (this.listeners[event] = this.listeners[event] || []).push(listener);
    return this;
  };

  P.removeListener = function (event, listener) {
    var list = this.listeners[event];
    if (list) {
      var i = list.indexOf(listener);
      if (i >= 0) list.splice(i, 1);
    }
    return this;
  };

  P.off = P.removeListener;

  P.emit = function (event, data) {
    (this.listeners[event] || []).slice().forEach(function (listener) {
      try { listener(data); } catch (e) { console.error(e); }
    });
  };

  window.EthWeb3Provider = EthWeb3Provider;
})();
