package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.autorizacao.util.endpointconta.ParametroRequest;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Dados do usuário cidadão enviados ao serviço de contas: no corpo (JSON, Gson) ao criar o usuário
 * e como parâmetros da requisição ao obter o papel do cidadão.
 */
@Data
public class FormularioCadastroUsuarioCidadaoVO {

    private String nome;
    private String login;
    private String senha;
    private String cpf;
    private String apelido;

    /**
     * One parameter per filled field, named like the field (as in the JSON body); null fields are
     * left out, as Gson leaves them out of the body.
     */
    public List<ParametroRequest> toParametroRequestList() {
        List<ParametroRequest> parametros = new ArrayList<>();
        adicionarParametro(parametros, "nome", this.nome);
        adicionarParametro(parametros, "login", this.login);
        adicionarParametro(parametros, "senha", this.senha);
        adicionarParametro(parametros, "cpf", this.cpf);
        adicionarParametro(parametros, "apelido", this.apelido);
        return parametros;
    }

    private static void adicionarParametro(List<ParametroRequest> parametros, String nome, String valor) {
        if (valor != null) {
            ParametroRequest parametro = new ParametroRequest();
            parametro.setNome(nome);
            parametro.setValor(valor);
            parametros.add(parametro);
        }
    }

}
