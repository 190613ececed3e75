// Provider config, filled by String.format(text, address, rpcUrl, chainId); runs after trust_min and sets window.ethereum.
(function () {
  var config = {
    address: "%s",
    rpcUrl: "%s",
    chainId: "%s"
  };
  if (window.ethereum && window.ethereum.isEthWeb3) {
    window.ethereum.setConfig(config);
  } else {
    window.ethereum = new window.EthWeb3Provider(config);
  }
  window.dispatchEvent(new Event('ethereum#initialized'));
})();
