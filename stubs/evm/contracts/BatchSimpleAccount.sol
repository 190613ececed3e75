// SPDX-License-Identifier: MIT
// Stand-in for the account contract of the app's private wallets of AA version V2 (not available here): SimpleAccount
// v0.6 with the three-list executeBatch(dest, value, func) that the app's SimpleAccount.executeBatch calls, behind the
// same ERC1967Proxy as SimpleAccountFactory v0.6 deploys, so the app's CREATE2 address holds. Compiled by
// stubs/evm/compile.js and deployed by LocalChain.
pragma solidity ^0.8.12;

import "@account-abstraction/contracts/samples/SimpleAccount.sol";
import "@openzeppelin/contracts/utils/Create2.sol";

contract BatchSimpleAccount is SimpleAccount {
    constructor(IEntryPoint anEntryPoint) SimpleAccount(anEntryPoint) {}

    function executeBatch(address[] calldata dest, uint256[] calldata value, bytes[] calldata func) external {
        _requireFromEntryPointOrOwner();
        require(dest.length == value.length && dest.length == func.length, "wrong array lengths");
        for (uint256 i = 0; i < dest.length; i++) {
            _call(dest[i], value[i], func[i]);
        }
    }
}

/** Deploys each account as SimpleAccountFactory v0.6 does: the proxy's creation code (given) with CREATE2, salt [salt]. */
contract BatchSimpleAccountFactory {
    BatchSimpleAccount public immutable accountImplementation;
    bytes private proxyCode;

    constructor(IEntryPoint anEntryPoint, bytes memory aProxyCode) {
        accountImplementation = new BatchSimpleAccount(anEntryPoint);
        proxyCode = aProxyCode;
    }

    function createAccount(address owner, uint256 salt) external returns (address account) {
        bytes memory code = abi.encodePacked(proxyCode,
            abi.encode(address(accountImplementation), abi.encodeCall(SimpleAccount.initialize, (owner))));
        account = Create2.computeAddress(bytes32(salt), keccak256(code));
        if (account.code.length > 0) return account;
        assembly { account := create2(0, add(code, 32), mload(code), salt) }
        require(account != address(0), "create2 failed");
    }
}
