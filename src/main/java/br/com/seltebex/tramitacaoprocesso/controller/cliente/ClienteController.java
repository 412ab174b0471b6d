/*
 * Looks up client names by id and writes them onto local-tramitação forms, either onto every item
 * of a listing or onto a single form. It also maps a client id to its numeric id in the other
 * system. Both lookups go through ContaControlador while a Conexao opened as the integration user
 * is held open by try-with-resources.
 */
package br.com.seltebex.tramitacaoprocesso.controller.cliente;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.local.ClienteVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class ClienteController {
    public void setNomeCliente(LocalTramitacaoFormularioListagem formulario, List<UUID> idClientes) {

        List<ClienteVO> clientes = getClientes(idClientes);
        // Collectors.toMap throws if two clients share an id or if a name is null.
        Map<UUID, String> clienteNomeMap = clientes.stream()
                .collect(Collectors.toMap(ClienteVO::getId, ClienteVO::getNome));

        formulario.getData().forEach(local -> {
            String nomeCliente = clienteNomeMap.get(local.getIdCliente());
            // Items whose client is not found keep their name unchanged, while a found one turns
            // "Sala 1" into "Sala 1 - Cliente A".
            if (nomeCliente != null) {
                local.setNome(local.getNome() + " - " + nomeCliente);
                local.setNomeCliente(nomeCliente);
            }
        });
    }

    public void setNomeCliente(LocalTramitacaoFormulario formulario, List<UUID> idClientes) {
        List<ClienteVO> clientes = getClientes(idClientes);
        Map<UUID, String> clienteNomeMap = clientes.stream()
                .collect(Collectors.toMap(ClienteVO::getId, ClienteVO::getNome));

        String nomeCliente = clienteNomeMap.get(formulario.getLocalTramitacao().getIdCliente());
        // This is set even when no client matched, which leaves nomeCliente null.
        formulario.getLocalTramitacao().setNomeCliente(nomeCliente);
    }

    public List<ClienteVO> getClientes(List<UUID> idClientes) {
        List<ClienteVO> clientes;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
            clientes = new ContaControlador().buscarClienteTramitaEntreEntidade(idClientes);
        }
        return clientes;
    }

    public Integer buscarIdClienteNoScaScp(UUID idCliente) {
        String idNoSca = null;
        try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
            idNoSca = new ContaControlador().buscarIdClienteNoScaPorIdCliente(idCliente);
        }
        // Integer.parseInt throws NumberFormatException when the lookup gives null or non-numeric
        // text.
        return Integer.parseInt(idNoSca);
    }
}
