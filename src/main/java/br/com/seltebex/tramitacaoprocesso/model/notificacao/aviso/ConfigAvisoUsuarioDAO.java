/*
 * Reads and writes per-user notice configuration through a shared Conexao: a lookup by user id, a
 * save choosing insert or update, and physical delete, logical delete and its undo, each passed
 * straight to the connection.
 */
package br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.UUID;

public class ConfigAvisoUsuarioDAO {
    private Conexao conexao;

    public ConfigAvisoUsuarioDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * JPQL over the entity name with the user id bound by name; buscarResultadoUnico asks for a
     * single configuration per user.
     */
    public ConfigAvisoUsuarioModel buscarConfigAvisoPorIdUsuario(UUID idUsuario) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT config ");
        consulta.concatenar("FROM ConfigAvisoUsuarioModel config ");

        consulta.concatenar("WHERE config.idUsuario = :idUsuario ");
        consulta.adicionarParametro("idUsuario", idUsuario);

        return conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A null idConfigAvisoUsuario means the row is not stored yet, so it goes to inserir; any set
     * id goes to atualizar.
     */
    public ConfigAvisoUsuarioModel gravar(ConfigAvisoUsuarioModel configAvisoModel) {
        if (configAvisoModel.getIdConfigAvisoUsuario() == null) {
            return conexao.inserir(configAvisoModel);
        } else {
            return conexao.atualizar(configAvisoModel);
        }
    }

    public void excluir(ConfigAvisoUsuarioModel configAvisoModel) {
        conexao.excluir(configAvisoModel);
    }

    public void excluirLogicamente(ConfigAvisoUsuarioModel configAvisoModel) {
        conexao.excluirLogicamente(configAvisoModel);
    }

    public void reverterExclusaoLogica(ConfigAvisoUsuarioModel configAvisoModel) {
        conexao.reverterExclusaoLogica(configAvisoModel);
    }
}
