/*
 * Builds a map from user id to user name for one client. It asks the account controller for the
 * full, unpaginated user list as JSON, decodes it with Jackson into UsuarioVO records, and copies
 * each record's id and name into a HashMap.
 */
package br.com.seltebex.tramitacaoprocesso.controller.utilitarios.usuario;

import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UsuarioContaUtil {

  public static Map<UUID, String> getNomeTodosUsuariosPorSistema(
      final UUID idCliente, final HttpServletRequest request) {

    final Map<UUID, String> mapUsuarios = new HashMap<>();

    try {
      final String json = new ContaControlador().usuariosPorSistemaSemPaginacao(idCliente, request);
      final ObjectMapper mapper = new ObjectMapper();
      final List<UsuarioVO> listUsuarios =
          mapper.readValue(json, new TypeReference<List<UsuarioVO>>() {});

      for (final UsuarioVO usuario : listUsuarios) {
        final UUID id = usuario.idUsuario();
        final String nome = usuario.nome();

        // A repeated id keeps the last name read, because put overwrites.
        mapUsuarios.put(id, nome);
      }
      return mapUsuarios;

    } catch (final Exception erro) {
      erro.printStackTrace();
    }

    // Any failure while fetching or parsing is printed, and the method then returns null rather
    // than an empty map, so callers must check for null.
    return null;
  }
}
