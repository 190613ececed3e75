// Solana provider (window.solana) for the dApp browser; talks to the Android interface "solanaInjecter" (SolanaJsWrapper).
(function () {
  'use strict';

  if (window.solana && window.solana.isSolanaInjecter) return;

  var ALPHABET = '123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz';

  function base58Decode(text) {
    var bytes = [];
    for (var i = 0; i < text.length; i++) {
      var carry = ALPHABET.indexOf(text.charAt(i));
      if (carry < 0) return null;
      for (var j = 0; j < bytes.length; j++) {
        carry += bytes[j] * 58;
        bytes[j] = carry & 0xff;
        carry >>= 8;
      }
      while (carry > 0) {
        bytes.push(carry & 0xff);
        carry >>= 8;
      }
    }
    for (var k = 0; k < text.length && text.charAt(k) === '1'; k++) bytes.push(0);
    return new Uint8Array(bytes.reverse());
  }

  function hexEncode(bytes) {
    var out = '';
    for (var i = 0; i < bytes.length; i++) out += (bytes[i] < 16 ? '0' : '') + bytes[i].toString(16);
    return out;
  }

  function hexDecode(hex) {
    var out = new Uint8Array(hex.length / 2);
    for (var i = 0; i < out.length; i++) out[i] = parseInt(hex.substr(i * 2, 2), 16);
    return out;
  }

  // The 64-byte signature from Android is hex.
  function decodeSignature(text) {
    return hexDecode(String(text).replace(/^0x/, ''));
  }

  function utf8Text(bytes) {
    try { return new TextDecoder('utf-8', { fatal: true }).decode(bytes); } catch (e) { return ''; }
  }

  function makePublicKey(address) {
    return {
      toString: function () { return address; },
      toBase58: function () { return address; },
      toJSON: function () { return address; },
      toBytes: function () { return base58Decode(address); },
      equals: function (other) {
        return !!other && String(other.toBase58 ? other.toBase58() : other) === address;
      }
    };
  }

  // Bytes the wallet signs: the serialized message of a legacy or versioned @solana/web3.js transaction.
  function messageBytes(tx) {
    if (typeof tx.serializeMessage === 'function') return tx.serializeMessage();
    if (tx.message && typeof tx.message.serialize === 'function') return tx.message.serialize();
    throw new Error('Unsupported transaction');
  }

  function addSignature(tx, signature, address) {
    var keys = typeof tx.serializeMessage === 'function'
      ? tx.signatures.map(function (pair) { return pair.publicKey; })
      : tx.message.staticAccountKeys;
    for (var i = 0; i < keys.length; i++) {
      if (keys[i].toBase58() === address) {
        tx.addSignature(keys[i], signature);
        return tx;
      }
    }
    throw new Error('Transaction does not need a signature from ' + address);
  }

  var nextId = 1;
  var pending = {};
  var listeners = {};

  function emit(event, data) {
    (listeners[event] || []).slice().forEach(function (listener) {
      try { listener(data); } catch (e) { console.error(e); }
    });
  }

  // Message read by SolanaJsWrapper.onMessage: { id, method, payload }
  function send(method, payload) {
    return new Promise(function (resolve, reject) {
      var id = String(nextId++);
      pending[id] = { method: method, resolve: resolve, reject: reject };
      var json = JSON.stringify({ id: id, method: method, payload: payload || {} });
      try {
        var bridge = window.solanaInjecter;
        if (typeof bridge.postMessage === 'function') bridge.postMessage(json);
        else bridge.onMessage(json);
      } catch (e) {
        delete pending[id];
        reject(e);
      }
    });
  }

  // Called by Android as solanaInjecterCallback(id, data, err), both strings or null:
  //  success: data is JSON ({"publicKey":..} on connect, {"signature":..} or {"signatures":[..]}), err is null;
  //  otherwise data is null and err is the reason ("" on disconnect); plain text in data is an error too.
  window.solanaInjecterCallback = function (id, data, err) {
    var p = pending[id];
    if (!p) return;
    delete pending[id];
    if (data !== null && data !== undefined) {
      var result = null;
      try { result = JSON.parse(data); } catch (e) { /* plain error text */ }
      if (result && typeof result === 'object') p.resolve(result);
      else p.reject(new Error(String(data)));
    } else if (p.method === 'connect' || p.method === 'disconnect') {
      p.resolve(err);
    } else {
      p.reject(err instanceof Error ? err : new Error(String(err)));
    }
  };

  var provider = {
    isSolanaInjecter: true,
    isConnected: false,
    publicKey: null,

    connect: function () {
      return send('connect').then(function (result) {
        if (!result || !result.publicKey) throw new Error('Connection failed');
        provider.publicKey = makePublicKey(String(result.publicKey));
        provider.isConnected = true;
        emit('connect', provider.publicKey);
        return { publicKey: provider.publicKey };
      });
    },

    disconnect: function () {
      return send('disconnect').then(function () {
        provider.publicKey = null;
        provider.isConnected = false;
        emit('disconnect');
      });
    },

    // message: Uint8Array (or string); resolves { signature: Uint8Array, publicKey }
    signMessage: function (message) {
      var bytes = typeof message === 'string' ? new TextEncoder().encode(message) : new Uint8Array(message);
      return ensureConnected().then(function () {
        return send('signMessage', { data: hexEncode(bytes), whatfor: utf8Text(bytes) });
      }).then(function (result) {
        return { signature: decodeSignature(result.signature), publicKey: provider.publicKey };
      });
    },

    signTransaction: function (tx) {
      return ensureConnected().then(function (address) {
        var payload = { transaction: { data: hexEncode(messageBytes(tx)) } };
        return send('signTransaction', payload).then(function (result) {
          return addSignature(tx, decodeSignature(result.signature), address);
        });
      });
    },

    signAllTransactions: function (txs) {
      return ensureConnected().then(function (address) {
        var payload = {
          transactions: txs.map(function (tx) { return { data: hexEncode(messageBytes(tx)) }; })
        };
        return send('signAllTransactions', payload).then(function (result) {
          return txs.map(function (tx, i) {
            return addSignature(tx, decodeSignature(result.signatures[i]), address);
          });
        });
      });
    },

    // Events: connect, disconnect
    on: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      return provider;
    },

    removeListener: function (event, listener) {
      var list = listeners[event];
      if (list) {
        var i = list.indexOf(listener);
        if (i >= 0) list.splice(i, 1);
      }
      return provider;
    }
  };
  provider.off = provider.removeListener;

  // Signing needs the address, so connect first when the page has not.
  function ensureConnected() {
    if (provider.publicKey) return Promise.resolve(provider.publicKey.toBase58());
    return provider.connect().then(function (result) { return result.publicKey.toBase58(); });
  }

  window.solana = provider;
})();
